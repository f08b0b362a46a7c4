/*
 * Drives the UploadTaskManager singleton with tasks built the way the plugin queues them, and
 * reads back what the StandIn server received. Each test queues tasks with startUploadLoader, then
 * waits until the completed table has the task and the loader map is empty. It then compares the
 * received chunks, summarised in arrival order, and the pending and completed table rows. The
 * worked chunk sizes show the 102400-byte block size, the resume offset and the one-task-at-a-time
 * order.
 */
package com.dalteto.mobile.service.uploadTask;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.dao.UploadCompleteTaskDatabase;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.upload.UploadTask;
import com.dalteto.mobile.util.FileUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The upload queue sends each task's file in 100 KB Base64 chunks to UploadFileTask, one task at a time. */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskManagerTest {

    @Rule public StandIn standIn = new StandIn();
    private UploadTaskManager queue;

    @Before
    public void signedIn() {
        standIn.session();
        // The manager is a singleton; every test gets it with the application context after the
        // StandIn session is set up.
        queue = UploadTaskManager.getInstance(BaseApplication.getInstance().getContext());
    }

    /** A task as the plugin queues it: its file under the media folder and its row in the pending table. */
    private static UploadTask task(String taskId, byte[] content) throws Exception {
        // The file sits under the media root in a folder named after the task's AgentId, so "a"
        // becomes <media root>20001/a.zip.
        File file = new File(FileUtils.getMediaRootPath() + "20001/" + taskId + ".zip");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        UploadTask task = new UploadTask();
        task.taskInfo = new UploadTaskInfo();
        task.taskInfo.taskId = taskId;
        task.taskInfo.taskEnterID = "E-" + taskId;
        task.taskInfo.filePath = file.getPath();
        // fileSize is the recorded length; anUploadLeavesTheFileAsItIs overrides it to differ from
        // the real file.
        task.taskInfo.fileSize = content.length;
        task.taskInfo.AgentId = "20001";
        task.taskInfo.title = "Fire doors";
        task.taskInfo.status = "Uploading";
        task.taskInfo.createDate = taskId;
        // The row goes into the pending table so the tests can check that completion removes it
        // and that a refusal leaves it.
        UploadTaskDao.getInstance().insertTaskInfo(task.taskInfo);
        return task;
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        // Seeding Random with the size gives the same bytes for the same size on every run.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** The chunks the server got: "name BlockIndex length" and "+md5" on the one that carries the file's MD5. */
    private List<String> chunks() {
        List<String> chunks = new ArrayList<>();
        // The loop reads a snapshot of the server's chunk list.
        for (JsonObject chunk : new ArrayList<>(standIn.server.uploadChunks)) {
            // An empty MD5 field marks a chunk that carries no checksum; only a non-empty one adds
            // " +md5".
            chunks.add(chunk.get("Name").getAsString() + " " + chunk.get("BlockIndex").getAsInt() + " "
                    + chunk.get("Length").getAsInt() + (chunk.get("MD5").getAsString().isEmpty() ? "" : " +md5"));
        }
        return chunks;
    }

    /** Waits until the task is in the completed table and the queue is empty again. */
    private void doneWith(String taskId) {
        // Both conditions are needed: the completed row can appear before the manager drops the
        // task from its loader map.
        StandIn.waitUntil(() -> UploadCompleteTaskDatabase.getInstance().queryTaskById(taskId) != null
                && queue.getUploadLoaderMap().isEmpty());
    }

    @Test
    public void tasksGoOneAfterTheOtherInChunksAndEndInTheCompletedTable() throws Exception {
        byte[] big = bytes(250000);
        queue.startUploadLoader(task("a", big));
        queue.startUploadLoader(task("b", bytes(1000)));
        doneWith("b");

        // For 250000 bytes the chunks are 102400, 102400 and 250000 - 204800 = 45200 bytes.
        // BlockIndex counts kilobytes (102400 / 1024 = 100), so the offsets read 0, 100 and 200.
        // Only the last chunk of each file carries the MD5, and "b" starts only after all of "a".
        assertEquals(Arrays.asList("a.zip 0 102400", "a.zip 100 102400", "a.zip 200 45200 +md5", "b.zip 0 1000 +md5"), chunks());
        // The server reassembles the chunks, so the received file must equal the original byte for
        // byte.
        assertArrayEquals(big, standIn.server.uploads.get("a.zip"));
        assertEquals(null, UploadTaskDao.getInstance().queryTaskInfoById("a"));
        // A finished task leaves the pending table and appears in the completed table with status
        // "0".
        assertEquals("0", UploadCompleteTaskDatabase.getInstance().queryTaskById("a").status);
    }

    @Test
    public void anUploadLeavesTheFileAsItIs() throws Exception {
        UploadTask changed = task("f", bytes(1000));
        // A recorded size of 2000 against a 1000-byte file checks that the upload neither pads nor
        // truncates the file.
        changed.taskInfo.fileSize = 2000;   // recorded before the file was changed
        queue.startUploadLoader(changed);
        // There is no completed row to wait for here, so the wait is for at least one chunk and an
        // empty loader map.
        StandIn.waitUntil(() -> !standIn.server.uploadChunks.isEmpty() && queue.getUploadLoaderMap().isEmpty());
        assertEquals(1000, new File(changed.taskInfo.filePath).length());
    }

    @Test
    public void aRefusedChunkKeepsTheTaskForLaterAndTheQueueGoesOn() throws Exception {
        UploadTask lost = task("d", bytes(250000));
        // With 102400 bytes marked as done, the upload resumes at BlockIndex 100. The server never
        // got block 0, so it refuses that chunk.
        lost.taskInfo.finished = 102400;   // saved progress of a part the server no longer has
        queue.startUploadLoader(lost);
        queue.startUploadLoader(task("e", bytes(1000)));
        doneWith("e");
        StandIn.waitUntil(() -> "Error".equals(UploadTaskDao.getInstance().queryTaskInfoById("d").status));

        // Only the resumed chunk of "d" is sent before "e" goes on; the refusal does not stop the
        // queue.
        assertEquals(Arrays.asList("d.zip 100 102400", "e.zip 0 1000 +md5"), chunks());
        // The refused task stays pending with status Error and its saved progress unchanged, so it
        // can be retried later.
        assertEquals(102400, UploadTaskDao.getInstance().queryTaskInfoById("d").finished);
        assertEquals(null, UploadCompleteTaskDatabase.getInstance().queryTaskById("d"));
    }
}
