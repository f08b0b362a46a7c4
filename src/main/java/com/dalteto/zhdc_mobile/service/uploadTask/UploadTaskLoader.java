/*
 * Uploads one file to the server in chunks of up to 100 KB on a background thread, resuming from
 * the byte offset and block index stored in the task's info. UploadTaskLoader holds the task and
 * creates a TaskThread on start(). The thread reads each chunk with RandomAccessFile, posts it as
 * Base64 JSON with the user's bearer token, and uses the server's status code and message to
 * decide whether to continue, finish or fail. After each pass it saves progress through
 * UploadTaskTableOperation and sends UploadTaskHandler a message whose code is 1 started, 5 chunk
 * done, 3 complete, 2 paused or 4 failed. stop() only records a pending state that the thread
 * applies between chunks.
 */
package com.dalteto.zhdc_mobile.service.uploadTask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.util.LogUtils;
import com.dalteto.zhdc_mobile.entity.ResultResponse;
import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.zhdc_mobile.database.UploadCompleteTableOperation;
import com.dalteto.zhdc_mobile.util.DateUtils;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.upload.UploadTask;
import com.dalteto.zhdc_mobile.upload.AbstractUploadTaskListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.uploadpicture.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs one UploadTask with at most one live TaskThread at a time; the task object is shared with
 * the thread, so listener and progress changes made on either side are seen by both. The
 * ThreadState values serve as loop states, and STOP (2) also serves as the handler's pause message
 * code.
 */
public class UploadTaskLoader {
    // 线程状态
    public class ThreadState {
        // 开始上传
        public static final int START = 1;
        // 停止上传
        public static final int STOP = 2;
        // 等待
        public static final int WATTING = 0;
        // 错误
        public static final int ERROR = 3;
        // 默认状态
        public static final int NONE = 4;
    }

    /**
     * Runs the upload loop for one task. threadState is only touched on this thread, while
     * tempThreadState is volatile because stop() writes it from the caller's thread; it stays NONE
     * until then. fileSize, currentPos, blockSize and block are taken from the task info at
     * construction, and block counts 1 KB units, so it moves by 100 per chunk.
     */
    public class TaskThread extends Thread {
        // 1KB
        private final int BUFFER_SIZE = 1024 ;
        // 每100个KB给服务器发送一次
        private static final int BLOCK_COUNT = 100;

        // 上传信息
        private UploadTask uploadTask;
        // 上传的线程状态
        private int threadState = 0;
        // 将要改为的状态
        private volatile int tempThreadState = ThreadState.NONE;
        // 上传速度
        private long speed = 0;
        // 文件大小  单位：字节
        private long fileSize;
        // 当前上传的文件位置  当前文件上传到哪个位置
        private long currentPos;
        // 上传文件块数  1KB一个块
        private int blockSize;
        // 当前读取文件块的初始位置
        private int block;
        // 当前读取的文件块大小  最后一块文件块大小与其他块不同  所以需要动态变化
        private int currentBlockSize = BUFFER_SIZE;
        // 更新上传界面的Handler
        private UploadTaskHandler uploadTaskHandler;

        /**
         * Only records the requested state; the loop copies it into threadState after a pass that
         * would otherwise continue, so a stop takes effect once the current request returns.
         */
        public void setThreadState(int state) {
            tempThreadState = state;
        }

        public void setUploadTaskListener(AbstractUploadTaskListener listener) {
            if (listener != null){
                LogUtils.log("设置监听器");
                uploadTask.listener = listener;
            }

        }

        /**
         * Returns the requested state, not the running one, so a freshly built thread reports
         * NONE.
         */
        public int getThreadState() {
            return tempThreadState;
        }

        public UploadTask getUploadTask() {
            return uploadTask;
        }

        /**
         * When the stored block count is 0 it becomes the ceiling of fileSize over 1 KB: 250000
         * bytes gives 244 full blocks plus 1 for the 144-byte remainder, so 245. block comes from
         * the resumed byte offset, so an offset of 204800 gives block 200.
         */
        public TaskThread(UploadTask uploadTask, UploadTaskHandler uploadTaskHandler) {
            this.uploadTask = uploadTask;
            fileSize = this.uploadTask.taskInfo.fileSize;
            speed = (long) this.uploadTask.taskInfo.speed;
            currentPos = (long) this.uploadTask.taskInfo.finished;
            blockSize = this.uploadTask.taskInfo.blockSize;
            if (blockSize == 0) {
                // 如果不能整除  则补一块
                if (fileSize % BUFFER_SIZE == 0){
                    blockSize = (int)(fileSize / BUFFER_SIZE);
                }else {
                    blockSize = (int)(fileSize / BUFFER_SIZE) + 1;
                }
            }
            block = (int) (currentPos / BUFFER_SIZE);
            this.uploadTaskHandler = uploadTaskHandler;
            LogUtils.log("fileSize:" + fileSize);
        }

        /**
         * Reports the start with message 1, then handles one chunk per pass while threadState is
         * START. Each pass's outcome is kept in status, which the finally block turns into a
         * database update and a handler message; status is not reset between passes.
         */
        public void run() {
            LogUtils.log("启动线程");
            // 设置上传信息
            uploadTask.taskInfo.status = "Uploading";
            // 获取更新上传界面Handler信息
            uploadTaskHandler.obtainMessage(1, uploadTask).sendToTarget();
            File tempFile;
            RandomAccessFile tempAccess;
            // 打开文件
            try {
                // A missing or unreadable file ends the run at once with message 4, before any
                // chunk is sent and without touching the database.
                tempFile = new File(uploadTask.taskInfo.filePath);
                tempAccess = new RandomAccessFile(tempFile, "r");
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
                BaseRequestDataThreadPool.getInstance().writeLog("文件读取出错：" + e.toString());
                uploadTask.taskInfo.status = "Error";
                uploadTaskHandler.obtainMessage(4, uploadTask).sendToTarget();
                return;
            }
            long currentTime = 0;
            byte[] buffer;
            int len = 0;
            // 如果已经完成初始化，无异常抛出  标记位正在进行中
            threadState = ThreadState.START;
            // 本次处理结果，同时作为发给Handler的消息类型：5 块上传成功，3 上传完成，其他为上传失败
            int status = ThreadState.START;
            while (threadState == ThreadState.START) {
                LogUtils.log("线程执行中");
                // Marks the start of this pass; the elapsed time is used below for the speed
                // figure.
                currentTime = System.currentTimeMillis();
                try {
                    // 当前磁盘文件偏移量（当前上传到哪）
                    tempAccess.seek(currentPos);
                    // 限制当前块大小
                    currentBlockSize = (int) (fileSize - currentPos);
                    // The chunk is the remaining bytes capped at 100 KB, so every chunk but the
                    // last is 102400 bytes and the last carries the remainder, e.g. 45200 bytes
                    // when 204800 of 250000 are done.
                    if (currentBlockSize > 100 * BUFFER_SIZE) {
                        currentBlockSize = 100 * BUFFER_SIZE;
                    }
                    // 设置byte的size为剩余长度
                    buffer = new byte[currentBlockSize];
                    // 读取文件
                    len = tempAccess.read(buffer);
                    // 如果len > 0;
                    if (len > 0) {
                        // 构造json数据
                        JSONObject jsonObject;
                        Response response;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("Name", tempFile.getName());
                            jsonObject.put("BlockIndex", block);
                            jsonObject.put("ContentOfBase64", Base64.encode(buffer));
                            jsonObject.put("APPID", uploadTask.taskInfo.AgentId);
                            // A chunk spans 100 blocks, so the last chunk starts at block
                            // blockSize-100 or later; only that chunk carries the whole-file MD5
                            // and the title. With blockSize 245, blocks 0 and 100 send an empty
                            // MD5 and block 200 sends the digest.
                            if (block >= blockSize - 100) {
                                Log.e("MD5,", FileUtils.getFileMD5(uploadTask.taskInfo.filePath));
                                jsonObject.put("MD5", FileUtils.getFileMD5(uploadTask.taskInfo.filePath));
                                jsonObject.put("Title", uploadTask.taskInfo.title);
                            } else {
                                jsonObject.put("MD5", "");
                                Log.e("FileName", tempFile.getName());
                            }
                            jsonObject.put("Datakey", uploadTask.taskInfo.taskEnterID);
                            if (!TextUtils.isEmpty(uploadTask.taskInfo.extensionField)) {
                                jsonObject.put("ExtensionField", uploadTask.taskInfo.extensionField);
                            }
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                            String loginToken = "Bearer " + UserBaseInfo.getInstance().getToken();
                            String address =  BaseApplication.getAddress() + "UploadFileTask";
                            Request request = new Request.Builder()
                                    .url(address)
                                    .header("Content-Type", "application/json;charset=UTF-8")
                                    .header("Authorization", loginToken)
                                    .post(requestBody)
                                    .build();
                            // Each request builds its own client with 90-second connect, read and
                            // write timeouts, so one stalled chunk can hold the loop, and any
                            // pending stop, for up to that long.
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(90, TimeUnit.SECONDS)//设置连接超时时间
                                    .readTimeout(90, TimeUnit.SECONDS)//设置读取超时时间
                                    .writeTimeout(90, TimeUnit.SECONDS)//设置写的超时时间
                                    .build();
                            response = client.newCall(request).execute();
                            // A non-2xx HTTP reply is only logged; the body is still parsed below,
                            // and the outcome comes from the StatusCode inside it.
                            if (!response.isSuccessful()) {
                                LogUtils.log("上传任务接口失败" + response.message().toString());
                                BaseRequestDataThreadPool.getInstance().writeLog("上传任务接口失败：" + response.code() + "message:" + response.message().toString());
                            }
                        } catch (JSONException e) {
                            // Only building the request JSON raises this; the return still passes
                            // through the outer finally, which reports status 4 as a failure, but
                            // it skips the pause and error handling after the loop.
                            e.printStackTrace();
                            CrashReport.postCatchedException(e);
                            status = 4;
                            LogUtils.log("上传接口参数错误：" + e.toString());
                            BaseRequestDataThreadPool.getInstance().writeLog("上传接口参数错误：" + e.toString());
                            uploadTask.taskInfo.status = "Error";
                            threadState = ThreadState.ERROR;
                            try {
                                tempAccess.close();
                            } catch (IOException ex) {
                            }
                            return;
                        }

                        // Speed is bytes per millisecond for this chunk, by integer division, e.g.
                        // 102400 bytes in 2000 ms gives 51.
                        speed = currentBlockSize / (int) (System.currentTimeMillis() - currentTime);
                        // Set to STOP here so that only a branch below that sets START again keeps
                        // the loop going.
                        threadState = ThreadState.STOP;
                        String str = response.body().string().toString();
                        ResultResponse fieldResultResponse = new Gson().fromJson(str, ResultResponse.class);
                        JSONObject message = null;
                        String strMessage = null;
                        try {
                            // data is itself a JSON string whose message field is upper-cased for
                            // the comparisons below; if it cannot be parsed, strMessage stays
                            // null.
                            message = new JSONObject(fieldResultResponse.getData());
                            strMessage = message.getString("message").toUpperCase();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CrashReport.postCatchedException(e);
                            LogUtils.log("上传接口返回信息错误");
                            BaseRequestDataThreadPool.getInstance().writeLog("上传接口返回信息错误：" + e.toString());
                        }
                        // 判断上传块是否上传成功
                        // 200 success
                        // 400 状态码语法有错
                        // 500 线程出错
                        uploadTask.taskInfo.message = strMessage;
                        // The StatusCode from the response body, not the HTTP code, decides the
                        // outcome; any code other than 200 sets ERROR with status 4.
                        switch (fieldResultResponse.getStatusCode()) {
                            case 200:
                                if (strMessage.equals("OK")) {
                                    BaseRequestDataThreadPool.getInstance().writeLog("线程上传成功");
                                    LogUtils.log("线程上传成功");
                                    // 判断是否上传完成
                                    if (block < blockSize - 100) {
                                        // While this chunk is not the last, the loop continues and
                                        // block moves to the first 1 KB block of the next chunk:
                                        // with blockSize 245, block 0 becomes 100, then 200, and
                                        // the chunk at 200 is the last, giving status 3 and STOP.
                                        threadState = ThreadState.START;
                                        // 如果将要读下一个文件块时，文件块大小小于文件块的大小 （处理文件最后一部分时出现）
                                        if (block + 100 > blockSize - 1) {
                                            // 如果超过文件块总块数-
                                            block = blockSize - 1;
                                        } else {
                                            block += 100;
                                        }
                                        status = 5;
                                    } else {
                                        // 如果服务器返回文件块大小与上传文件总块数相等则这次为最后一次发送  处理完毕设置为线程停止
                                        threadState = ThreadState.STOP;
                                        status = 3;
                                    }
                                    // 不管上传是否完成(整个文件)都应该更新文件位置
                                    currentPos += currentBlockSize;
                                } else if (strMessage.equals("SUCCEED")) {
                                    // SUCCEED is handled exactly like OK, including the move to
                                    // the next block and offset.
                                    LogUtils.log("上传最后块成功");
                                    BaseRequestDataThreadPool.getInstance().writeLog("上传最后块成功");
                                    if (block < blockSize - 100) {
                                        threadState = ThreadState.START;
                                        // 如果将要读下一个文件块时，文件错大小小于文件块的大小 （处理文件最后一部分时出现）
                                        if (block + 100 > blockSize - 1) {
                                            block = blockSize - 1;
                                        } else {
                                            block += 100;
                                        }
                                        status = 5;
                                    } else {
                                        threadState = ThreadState.STOP;
                                        status = 3;
                                    }
                                    // 不管上传是否完成(整个文件)都应该更新文件位置
                                    currentPos += currentBlockSize;
                                } else if (strMessage.equals("BLOCKERROR")) {
                                    // BLOCKERROR stops the loop with status 4, which the finally
                                    // block reports as a failure; currentPos is not advanced, so
                                    // the saved progress stays at the last confirmed chunk.
                                    BaseRequestDataThreadPool.getInstance().writeLog("上传上传块错误");
                                    LogUtils.log("上传上传块错误");
                                    threadState = ThreadState.STOP;
                                    status = 4;
                                }else {
                                    // Any other message jumps to the loop test with threadState
                                    // still STOP, so the loop ends and the finally block acts on
                                    // whatever status this pass started with.
                                    continue;
                                }
                                break;
                            case 400:
                                LogUtils.log("线程400");
                                BaseRequestDataThreadPool.getInstance().writeLog("线程400");
                                threadState = ThreadState.ERROR;
                                status = 4;
                                break;
                            case 500:
                                LogUtils.log("线程500");
                                BaseRequestDataThreadPool.getInstance().writeLog("线程500");
                                threadState = ThreadState.ERROR;
                                status = 4;
                                break;
                            default:
                                LogUtils.log("线程default");
                                threadState = ThreadState.ERROR;
                                status = 4;
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Read, network and response-parsing errors land here; message 4 is sent now,
                    // and the finally block then sends another failure message for the same status
                    // 4.
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                    status = 4;
                    BaseRequestDataThreadPool.getInstance().writeLog("读取上传文件块出错" + e.toString());
                    LogUtils.log("读取上传文件块出错" + e.toString());
                    uploadTask.taskInfo.message = "上传失败";
                    uploadTask.taskInfo.status = "Error";
                    uploadTaskHandler.obtainMessage(4, uploadTask).sendToTarget();
                    threadState = ThreadState.ERROR;
                    continue;
                } finally {
                    // Runs after every pass, including the early return and the continue
                    // statements above, so each outcome is reported here.
                    if (status == 5) {
                        // 继续上传
                        LogUtils.log("上传块成功");
                        BaseRequestDataThreadPool.getInstance().writeLog("上传块成功");
                        // Only statuses 5 and 3 write currentPos back into finished, so the check
                        // after the loop compares the last confirmed offset with fileSize.
                        uploadTask.taskInfo.finished = currentPos;
                        uploadTask.taskInfo.speed = speed;
                        // 更新数据库
                        UploadTaskTableOperation.getInstance().updateTaskInfo(uploadTask.taskInfo);
                        if (uploadTaskHandler != null) {
                            uploadTaskHandler.obtainMessage(status, uploadTask).sendToTarget();
                        }
                    } else if (status == 3) {
                        // Completion removes the pending task row and copies the task's fields
                        // into a new row for the completed table, with status "0", the current
                        // time and the logged-in user's name.
                        LogUtils.log("上传完成");
                        uploadTask.taskInfo.finished = currentPos;
                        // 设置线程状态 为STOP
                        threadState = ThreadState.STOP;
                        BaseRequestDataThreadPool.getInstance().writeLog("上传完成:任务创建时间：" + uploadTask.taskInfo.createDate);
                        // 删除数据库上传任务
                        UploadTaskTableOperation.getInstance().deleteTaskInfo(uploadTask.taskInfo.taskId);
                        uploadTask.taskInfo.speed = 0;
                        uploadTask.taskInfo.status = "Compete";
                        // 存入上传完成任务及表
                        UploadCompleteTaskInfo uploadCompleteTaskInfo = new UploadCompleteTaskInfo();
                        uploadCompleteTaskInfo.AgentId = uploadTask.taskInfo.AgentId;
                        uploadCompleteTaskInfo.filePath = uploadTask.taskInfo.filePath;
                        uploadCompleteTaskInfo.fileSize = uploadTask.taskInfo.fileSize;
                        uploadCompleteTaskInfo.taskId = uploadTask.taskInfo.taskId;
                        uploadCompleteTaskInfo.title = uploadTask.taskInfo.title;
                        uploadCompleteTaskInfo.taskEnterId = uploadTask.taskInfo.taskEnterID;
                        uploadCompleteTaskInfo.taskExtensionField = uploadTask.taskInfo.extensionField;
                        uploadCompleteTaskInfo.UploadDate = DateUtils.getNowTime();
                        uploadCompleteTaskInfo.status = "0";
                        uploadCompleteTaskInfo.strTip = "";
                        uploadCompleteTaskInfo.userName = UserBaseInfo.getInstance().getUserName();

                        UploadCompleteTableOperation.getInstance().insertTaskInfo(uploadCompleteTaskInfo);

                        if (uploadTaskHandler != null) {
                            uploadTaskHandler.obtainMessage(status, uploadTask).sendToTarget();
                        }
                    } else {
                        // Any other status, 4 or the initial START value, marks the task Error and
                        // sends that status itself as the message code.
                        BaseRequestDataThreadPool.getInstance().writeLog("上传失败");
                        LogUtils.log("上传失败");
                        threadState = ThreadState.ERROR;
                        uploadTask.taskInfo.message = "上传失败";
                        uploadTask.taskInfo.status = "Error";
                        if (uploadTaskHandler != null) {
                            uploadTaskHandler.obtainMessage(status, uploadTask).sendToTarget();
                        }
                    }
                    // 状态置位
                    if (tempThreadState != ThreadState.NONE && threadState == ThreadState.START) {
                        // Applies a pending state from setThreadState only while the loop would
                        // continue, so an error or completion decided in this pass is not
                        // overwritten.
                        threadState = tempThreadState;
                    }
                }
            }
            // 如果没有上传完成（独立线程后出现）
            if (uploadTask.taskInfo.finished != uploadTask.taskInfo.fileSize) {
                // Runs when the loop ends before the confirmed offset reaches fileSize: a stop
                // saves the task as Pause and sends message 2, and an error saves it as Error and
                // sends message 4.
                if (threadState == ThreadState.STOP) {
                    uploadTask.taskInfo.status = "Pause";
                } else if (threadState == ThreadState.ERROR) {
                    uploadTask.taskInfo.status = "Error";
                }
                UploadTaskTableOperation.getInstance().updateTaskInfo(uploadTask.taskInfo);
                if (uploadTaskHandler != null && threadState == ThreadState.STOP) {
                    uploadTaskHandler.obtainMessage(ThreadState.STOP, uploadTask).sendToTarget();
                } else if (uploadTaskHandler != null) {
                    // 将状态为设置为ERROR
                    threadState = ThreadState.ERROR;
                    uploadTask.taskInfo.message = "上传失败";
                    uploadTaskHandler.obtainMessage(4, uploadTask).sendToTarget();

                }
                BaseRequestDataThreadPool.getInstance().writeLog("上传失败，线程休眠");
                LogUtils.log("上传失败，线程休眠");
            }
            // The file is closed on every path that reaches the end of the loop; the early return
            // inside the JSON error branch closes it there instead.
            try {
                if (tempAccess != null) {
                    tempAccess.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    private WeakReference<Context> weakReference;
    // 上下文
    private Context context;
    private TaskThread thread;

    private UploadTask uploadTask;

    /**
     * The context is read from the weak reference once, here, and then kept in a plain field,
     * which start() passes to each new UploadTaskHandler.
     */
    public UploadTaskLoader(Context context, UploadTask uploadTask) {
        weakReference = new WeakReference<Context>(context);
        this.context = weakReference.get();
        this.uploadTask = uploadTask;
    }

    /**
     * 注册监听器。
     *
     * @param listener 监听器对象。
     */
    public void registerListener(AbstractUploadTaskListener listener) {
        // Does nothing when there is no task or no listener; otherwise the listener is set on the
        // task and, if a thread exists, through the thread as well.
        if (this.uploadTask == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        this.uploadTask.listener = listener;
        if (this.thread != null) // 更新线程的监听器对象。
        {
            this.thread.setUploadTaskListener(listener);
        }
    }

    /**
     * 删除监听器。
     */
    public void unregisterListener() {
        // Clears the listener on the shared task, so a running thread sees it cleared too; the
        // upload itself keeps going.
        if (this.uploadTask != null) {
            this.uploadTask.listener = null;
        }
    }

    /**
     * 开始上传。
     */
    public void start() {
        // A second start() while a thread is alive does nothing; otherwise a new thread and
        // handler are built from the task's saved progress, so start() after stop() resumes from
        // the last confirmed chunk.
        if (thread != null && thread.isAlive()) {
            return;
        }
        // 新建线程  构造TaskThread
        thread = new TaskThread(uploadTask, new UploadTaskHandler(context));
        thread.setUploadTaskListener(uploadTask.listener);
        // 如果当前状态不是START 则启动线程
        if (thread.getThreadState() != ThreadState.START) {
            // A new thread's requested state is NONE, so this check passes and the thread starts.
            thread.start();
        }
    }

    /**
     * 停止上传。
     */
    public void stop() {
        // Does nothing before start(); otherwise the upload stops after the chunk in flight and
        // the task is saved as Pause, unless that chunk completes the file.
        if (this.thread != null) {
            this.thread.setThreadState(ThreadState.STOP);
        }
    }

    /**
     * 获取上传状态。
     *
     * @return ThreadState中定义的上传状态。
     */
    public int getThreadState() {
        // Requires start() to have been called, since thread is null before then; it returns the
        // requested state, which is NONE until stop().
        return this.thread.getThreadState();
    }

    /**
     * 得到线程对应上传任务信息。
     *
     * @return 上传任务信息对象。
     */
    public UploadTask getThreadUploadInfo() {
        // Returns the same task object that the thread updates, so its info shows live progress
        // and status.
        return uploadTask;
    }
}
