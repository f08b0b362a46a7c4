/*
 * Uploads a local file to the server in chunks of up to 100 KB on a background thread, resuming
 * from the byte offset saved in the task. UploadTaskLoader owns one UploadTask, and start() builds
 * a TaskThread with an UploadTaskHandler. The thread reads each chunk, posts it as Base64 inside
 * JSON to the UploadFileTask endpoint, and decides from the reply whether to go on. Progress is
 * written back into the task's info and UploadTaskDao after each chunk, and a finished task is
 * moved into UploadCompleteTaskDatabase. stop() only records a request, which the thread honours
 * after the chunk in flight. Outcomes reach the handler as message codes: 5 after a saved chunk, 3
 * on completion and 4 on failure.
 */
package com.dalteto.mobile.service.uploadTask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dalteto.mobile.dao.UploadCompleteTaskDatabase;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.AccountUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.entity.ResultResponse;
import com.dalteto.mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.upload.UploadTask;
import com.dalteto.mobile.upload.UploadTaskListener;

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
 * Holds one task and the thread that uploads it; every call to start() creates a new thread.
 */
public class UploadTaskLoader {

	private Context context;

	private WeakReference<Context> weakReference;

	private TaskThread thread;

	private UploadTask uploadTask;

	/**
	 * Only the context field is used afterwards, and start() hands it to the UploadTaskHandler it
	 * creates.
	 */
	public UploadTaskLoader(Context context, UploadTask uploadTask) {
		this.weakReference = new WeakReference<Context>(context);
		this.context = weakReference.get();
		this.uploadTask = uploadTask;
	}

	// 注册监听器
	public void registerListener(UploadTaskListener listener) {
		// Stores the listener on the task so a thread created later by start() picks it up, and
		// forwards it to a thread that already exists. A null listener is ignored rather than
		// clearing the current one.
		if (uploadTask != null && listener != null) {
			uploadTask.listener = listener;
			if (thread != null) {
				thread.setUploadTaskListener(listener);
			}
		}
	}

	// 反注册监听器
	public void unregisterListener() {
		// The thread holds this same UploadTask object, so clearing the listener here also affects
		// a running thread.
		if (uploadTask != null) {
			uploadTask.listener = null;
		}
	}

	// 开始上传
	public void start() {
		// A thread that still runs is not doubled (the handler restarts the queue on each error message).
		if (thread != null && thread.isAlive()) return;
		// Each call builds a fresh thread from the task's saved progress, so start() after a pause
		// resumes at taskInfo.finished rather than at zero.
		thread = new TaskThread(uploadTask, new UploadTaskHandler(context));
		thread.setUploadTaskListener(uploadTask.listener);
		// A new thread's pending state is NONE, so this check always passes and the thread starts.
		if (thread.getThreadState() != ThreadState.START) {
			thread.start();
		}
	}

	// 停止上传
	public void stop() {
		if (thread != null) {
			// Only records the request; the running thread reads it at the end of the current
			// round and then leaves its loop.
			thread.setThreadState(ThreadState.STOP);
		}
	}

	/**
	 * Returns the pending request made through stop(), or NONE, not the state of the upload loop.
	 */
	public int getThreadState() {
		return thread.getThreadState();
	}

	public UploadTask getThreadUploadInfo() {
		return uploadTask;
	}

	/**
	 * Runs the chunked upload loop. Its fields are copied from the task info when it is built, and
	 * the loop writes progress back to that info.
	 */
	public class TaskThread extends Thread {
		private UploadTask uploadTask;

		private UploadTaskHandler uploadTaskHandler;

		// 块大小
		private static final int BLOCK_COUNT = 100;
		/**
		 * The unit for block indexes: block, blockSize and chunk lengths are counted in these
		 * 1024-byte units, and one chunk is BLOCK_COUNT units, i.e. 102400 bytes.
		 */
		private final int BUFFER_SIZE = 1024;

		private int block; // 当前块索引
		/**
		 * When taskInfo.blockSize is 0 this becomes the file's count of 1 KB units, rounded up; e.g.
		 * 250000 bytes gives 245.
		 */
		private int blockSize; // 文件分块大小（KB）
		private int currentBlockSize = BUFFER_SIZE; // 块的大小
		private long currentPos; // 当前上传位置(字节）
		private long speed = 0; // 上传速度
		private long fileSize; // 文件大小

		/**
		 * State of the loop itself; the loop repeats only while it is START.
		 */
		private int threadState = ThreadState.WATTING;
		/**
		 * Pending request from setThreadState. A request other than STOP is reset to NONE at the
		 * top of each round; a STOP stays until the loop honours it.
		 */
		private volatile int tempThreadState = ThreadState.NONE;

		public synchronized void setThreadState(int stopOrStart) {
			tempThreadState = stopOrStart;
		}

		public TaskThread(UploadTask uploadTask, UploadTaskHandler uploadTaskHandler) {
			this.uploadTask = uploadTask;
			fileSize = this.uploadTask.taskInfo.fileSize;
			speed = this.uploadTask.taskInfo.speed;
			currentPos = this.uploadTask.taskInfo.finished;
			blockSize = this.uploadTask.taskInfo.blockSize;
			if (blockSize == 0) {
				blockSize = ((fileSize % BUFFER_SIZE) == 0) ? (int) (fileSize / BUFFER_SIZE)
						: (int) (fileSize / BUFFER_SIZE) + 1;
			}
			// Resume point; e.g. finished = 204800 gives block 200, the index the server receives
			// for the chunk that starts there.
			block = (int) (currentPos / BUFFER_SIZE);
			this.uploadTaskHandler = uploadTaskHandler;
			LogUtils.log("fileSize:" + fileSize);
		}

		public void setUploadTaskListener(UploadTaskListener uploadTaskListener) {
			if (uploadTaskListener != null) {
				LogUtils.log("设置监听器");
				uploadTask.listener = uploadTaskListener;
			}
		}

		public int getThreadState() {
			return tempThreadState;
		}

		public UploadTask getUploadTask() {
			return uploadTask;
		}

		@Override
		public void run() {
			LogUtils.log("启动线程");
			uploadTask.taskInfo.status = "Uploading";
			uploadTaskHandler.obtainMessage(UploadTaskHandler.START, uploadTask).sendToTarget();
			RandomAccessFile randOut = null;
			File file = null;
			try {
				file = new File(uploadTask.taskInfo.filePath);
				// Opens the file read-only. If that fails, the task is marked Error, code 4 is sent
				// and the loop never runs.
				randOut = new RandomAccessFile(file, "r");
			} catch (Exception e) {
				FileOperationThreadPool.getInstance().writeLog("文件读取出错：" + e.toString());
				uploadTask.taskInfo.status = "Error";
				uploadTaskHandler.obtainMessage(UploadTaskHandler.IO_ERROR, uploadTask).sendToTarget();
				return;
			}
			// 设置上传标志
			threadState = ThreadState.START;

			boolean isUploading = (threadState == ThreadState.START);
			// 发送给 uploadTaskHandler 的消息类型，各轮之间保留
			int actionState = UploadTaskHandler.START;
			while (isUploading) {
				synchronized (this) {
					if (tempThreadState != ThreadState.STOP) {
						tempThreadState = ThreadState.NONE;
					}
				}
				LogUtils.log("线程执行中");
				long start = System.currentTimeMillis();
				try {
					// Each round starts reading at the byte offset the server has confirmed so
					// far.
					randOut.seek(currentPos);
					// Remaining bytes, capped at 100 KB; e.g. 250000 bytes with 204800 already
					// sent gives 45200 for the final chunk.
					currentBlockSize = (int) (fileSize - currentPos);// 当前上传的块的大小
					if (currentBlockSize > BUFFER_SIZE * 100) {
						// 当前块的大小已超过盒子大小，则取盒子大小
						currentBlockSize = BUFFER_SIZE * 100;
					}

					byte[] blockBuffer = new byte[currentBlockSize];
					int len = randOut.read(blockBuffer);
					// When read returns no bytes, the request is skipped and the finally block
					// acts on the actionState left from the previous round.
					if (len > 0) {
						// 文件分块进行上传
						JSONObject jObject = new JSONObject();
						jObject.put("Name", file.getName());
						jObject.put("BlockIndex", block);
						jObject.put("ContentOfBase64", Base64.encode(blockBuffer));
						jObject.put("APPID", uploadTask.taskInfo.AgentId);
						// Chunks before the last BLOCK_COUNT units carry an empty MD5. Once block
						// reaches blockSize - BLOCK_COUNT, the chunk is treated as the last one
						// and carries the whole file's MD5 and the title. With blockSize 245,
						// blocks 0 and 100 send an empty MD5 and block 200 sends the hash.
						if (block < blockSize - BLOCK_COUNT) {
							jObject.put("MD5", "");
							Log.e("FileName", file.getName());
						} else {
							Log.e("MD5,", FileUtils.getFileMd5(uploadTask.taskInfo.filePath));
							jObject.put("MD5", FileUtils.getFileMd5(uploadTask.taskInfo.filePath));
							jObject.put("Title", uploadTask.taskInfo.title);
						}
						jObject.put("Datakey", uploadTask.taskInfo.taskEnterID);
						// ExtensionField is added only when it is non-empty.
						if(!TextUtils.isEmpty(uploadTask.taskInfo.extensionField))
						jObject.put("ExtensionField", uploadTask.taskInfo.extensionField);
						Log.e("Entity:", jObject.toString());

						RequestBody body = RequestBody.create(
								MediaType.parse("application/json;charset=UTF-8"), jObject.toString());
						String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
						// 创建Request
						Request request = new Request.Builder().url(BaseApplication.getAddress() + "UploadFileTask")
								.header("Content-Type", "application/json;charset=UTF-8").header("Authorization", authorization).post(body).build();
						// A new client with 90-second connect, read and write timeouts is built
						// for every chunk.
						OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
								.connectTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS)
								.writeTimeout(90, TimeUnit.SECONDS).build();
						// Get the Response
						Response response = mOkHttpClient.newCall(request).execute();
						// A non-2xx HTTP status is only logged. The body is still parsed, and the
						// outcome is decided by the statusCode inside it.
						if (!response.isSuccessful()) {
							LogUtils.log("上传任务接口失败" + response.message().toString());
							FileOperationThreadPool.getInstance().writeLog(
									"上传任务接口失败：" + response.code() + "message:" + response.message().toString());
						}

						long runtime = System.currentTimeMillis() - start;
						// Bytes per millisecond for this chunk; e.g. 102400 bytes in 2000 ms gives
						// 51.
						speed = currentBlockSize / (int) (runtime);
						// Ending the loop is the default; only the OK or SUCCEED branch for a
						// chunk that is not the last switches back to START.
						threadState = ThreadState.STOP;
						String responseInfo = null;
						responseInfo = response.body().string().toString();
						Gson gson = new Gson();
						ResultResponse resultModel = gson.fromJson(responseInfo, ResultResponse.class);
						JSONObject responseObject = null;
						String msgInfo = null;
						// A reply whose data is not JSON with a message field is logged here and
						// leaves msgInfo null.
						try {
							responseObject = new JSONObject(resultModel.getData());
							LogUtils.log(responseObject.toString());
							msgInfo = responseObject.getString("message").toUpperCase();
						} catch (JSONException e) {
							e.printStackTrace();
							LogUtils.log("上传接口返回信息错误");
							FileOperationThreadPool.getInstance().writeLog("上传接口返回信息错误：" + e.toString());
						}
						uploadTask.taskInfo.message = msgInfo;
						// statusCode comes from the parsed reply body, not from the HTTP status.
						switch (resultModel.getStatusCode()) {
						case 200:
							if (msgInfo.equals("OK")) {
								FileOperationThreadPool.getInstance().writeLog("线程上传成功");
								LogUtils.log("线程上传成功");
								// 判断是否为最后一块
								if (block < blockSize - BLOCK_COUNT) {
									threadState = ThreadState.START;
									if (block + BLOCK_COUNT > blockSize - 1) {
										block = blockSize - 1;
									} else {
										block += BLOCK_COUNT;
									}
									actionState = UploadTaskHandler.BLOCK_SUCCESS;
								} else {
									threadState = ThreadState.STOP;
									actionState = UploadTaskHandler.FINISHED;
								}
								// The offset advances only after the server accepts the chunk, so
								// a rejected chunk is read again from the same position on the
								// next start().
								currentPos += currentBlockSize;
							} else if (msgInfo.equals("BLOCKERROR")) {
								// 块上传错误 获取最后块中断信息
								FileOperationThreadPool.getInstance().writeUploadLog("上传块message:BLOCKERROR");
								FileOperationThreadPool.getInstance().writeLog("上传上传块错误");
								LogUtils.log("上传上传块错误");
								// BLOCKERROR ends the loop with failure code 4, and currentPos is
								// not advanced.
								actionState = UploadTaskHandler.IO_ERROR;
								threadState = ThreadState.STOP;
							} else if (msgInfo.equals("SUCCEED")) {
								LogUtils.log("上传最后块成功");
								FileOperationThreadPool.getInstance().writeLog("上传最后块成功");
								// 判断是否为最后一块
								if (block < blockSize - BLOCK_COUNT) {
									threadState = ThreadState.START;
									if (block + BLOCK_COUNT > blockSize - 1) {
										block = blockSize - 1;
									} else {
										block += BLOCK_COUNT;
									}
									actionState = UploadTaskHandler.BLOCK_SUCCESS;
								} else {
									threadState = ThreadState.STOP;
									actionState = UploadTaskHandler.FINISHED;
								}
								currentPos += currentBlockSize;
							}
							break;
						case 400:
							LogUtils.log("线程400");
							FileOperationThreadPool.getInstance().writeUploadLog("上传StatusCode:400");
							FileOperationThreadPool.getInstance().writeLog("线程400");
							// A server-reported 400, a 500 or any other code ends the loop as an
							// error with code 4.
							threadState = ThreadState.ERROR;
							actionState = UploadTaskHandler.IO_ERROR;
							break;
						case 500:
							LogUtils.log("线程500");
							FileOperationThreadPool.getInstance().writeUploadLog("上传StatusCode:500");
							FileOperationThreadPool.getInstance().writeLog("线程500");
							threadState = ThreadState.ERROR;
							actionState = UploadTaskHandler.IO_ERROR;
							break;
						default:
							LogUtils.log("线程default");
							threadState = ThreadState.ERROR;
							actionState = UploadTaskHandler.IO_ERROR;
							break;
						}
					}
				} catch (JSONException jsonEx) {
					// Only JSONExceptions raised while building the request land here; those from
					// the reply are caught by the inner handler.
					jsonEx.printStackTrace();
					LogUtils.log("上传接口参数错误：" + jsonEx.toString());
					FileOperationThreadPool.getInstance().writeLog("上传接口参数错误：" + jsonEx.toString());
					actionState = UploadTaskHandler.IO_ERROR;
					uploadTask.taskInfo.status = "Error";
					threadState = ThreadState.ERROR;
					break;
				} catch (Exception e) {
					// Catches I/O, network and parsing failures of the round, marks the task Error
					// and ends the loop.
					FileOperationThreadPool.getInstance().writeUploadLog("上传捕获异常:" + e.toString());
					e.printStackTrace();
					FileOperationThreadPool.getInstance().writeLog("读取上传文件块出错" + e.toString());
					LogUtils.log("读取上传文件块出错" + e.toString());
					actionState = UploadTaskHandler.IO_ERROR;
					uploadTask.taskInfo.message = "上传失败";
					uploadTask.taskInfo.status = "Error";
					threadState = ThreadState.ERROR;
				} finally {
					// 根据处理结果通知并设置线程状态
					if (actionState == UploadTaskHandler.BLOCK_SUCCESS) {
						LogUtils.log("上传块成功");
						FileOperationThreadPool.getInstance().writeLog("上传块成功");
						// Code 5 saves the confirmed offset and speed so a later start() can
						// resume from here, then notifies the handler.
						uploadTask.taskInfo.finished = currentPos;
						// 更新百分比时候 存入到数据库
						uploadTask.taskInfo.speed = speed;
						UploadTaskDao.getInstance().updateTaskInfo(uploadTask.taskInfo);
						if (uploadTaskHandler != null) {
							uploadTaskHandler.obtainMessage(actionState, uploadTask).sendToTarget();
						}
					} else if (actionState == UploadTaskHandler.FINISHED) {
						LogUtils.log("上传完成");
						// Code 3 removes the task row from UploadTaskDao and inserts a matching
						// record into UploadCompleteTaskDatabase, with status "0" and the upload
						// date, before notifying the handler.
						uploadTask.taskInfo.finished = currentPos;
						threadState = ThreadState.STOP;
						FileOperationThreadPool.getInstance().writeLog(
								"上传完成:任务创建时间：" + uploadTask.taskInfo.createDate);
						UploadTaskDao.getInstance().deleteTask(uploadTask.taskInfo.taskId);
						uploadTask.taskInfo.speed = 0;
						uploadTask.taskInfo.status = "Compete";
						UploadCompleteTaskInfo completeTaskInfo = new UploadCompleteTaskInfo();
						completeTaskInfo.AgentId = uploadTask.taskInfo.AgentId;
						completeTaskInfo.filePath = uploadTask.taskInfo.filePath;
						completeTaskInfo.fileSize = uploadTask.taskInfo.fileSize;
						completeTaskInfo.taskId = uploadTask.taskInfo.taskId;
						completeTaskInfo.title = uploadTask.taskInfo.title;
						completeTaskInfo.taskEnterId = uploadTask.taskInfo.taskEnterID;
						completeTaskInfo.taskExtensionField = uploadTask.taskInfo.extensionField;
						completeTaskInfo.UploadDate = AccountUtils.getUploadDate();
						completeTaskInfo.status = "0";
						completeTaskInfo.strTip = "";
						completeTaskInfo.userName = UserBaseInfo.getInstance().getUserName();
						UploadCompleteTaskDatabase.getInstance().insert(completeTaskInfo);
						if (uploadTaskHandler != null) {
							uploadTaskHandler.obtainMessage(actionState, uploadTask).sendToTarget();
						}
					} else {
						// Any other code marks the task Error and forwards that code to the
						// handler.
						FileOperationThreadPool.getInstance().writeLog("上传失败");
						LogUtils.log("上传失败");
						threadState = ThreadState.ERROR;
						uploadTask.taskInfo.message = "上传失败";
						uploadTask.taskInfo.status = "Error";
						if (uploadTaskHandler != null) {
							uploadTaskHandler.obtainMessage(actionState, uploadTask).sendToTarget();
						}
					}
				}

				// A stop() made before or during this round replaces START, so the loop exits only
				// after the chunk has been fully handled and saved.
				if (tempThreadState != ThreadState.NONE && threadState == ThreadState.START) {
					threadState = tempThreadState;
				}
				isUploading = (threadState == ThreadState.START);
			}
			// Reached after a pause or an error before all bytes were confirmed. The status
			// becomes Pause or Error, progress is saved for resuming, and the handler gets code 4
			// once in both cases.
			if (uploadTask.taskInfo.finished != uploadTask.taskInfo.fileSize) {
				if (threadState == ThreadState.STOP) {
					// 上传暂停
					uploadTask.taskInfo.status = "Pause";
				} else if (threadState == ThreadState.ERROR) {
					// 上传失败
					uploadTask.taskInfo.status = "Error";
				}
				UploadTaskDao.getInstance().updateTaskInfo(uploadTask.taskInfo);
				if (uploadTaskHandler != null && actionState != UploadTaskHandler.IO_ERROR) {
					threadState = ThreadState.ERROR;
					uploadTask.taskInfo.message = "上传失败";
					uploadTaskHandler.obtainMessage(UploadTaskHandler.IO_ERROR, uploadTask).sendToTarget();
				}
				FileOperationThreadPool.getInstance().writeLog("上传失败，线程休眠");
				LogUtils.log("上传失败，线程休眠");
			}
			// Closes the file on every path that reaches the end of run().
			if (randOut != null) {
				try {
					randOut.close();
				} catch (IOException e) {
					FileOperationThreadPool.getInstance().writeUploadLog("IOException:" + e.toString());
				}
			}
		}
	}

	/**
	 * Integer states shared by the loader and the thread. NONE means no pending request, and
	 * WATTING is the loop's state before run() begins.
	 */
	public class ThreadState {
		public static final int NONE = 4;
		public static final int WATTING = 0;
		public static final int START = 1;
		public static final int STOP = 2;
		public static final int ERROR = 3;
	}

}
