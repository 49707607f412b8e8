/*
 * Runs on a worker thread to give a ForumRequestTask its Forum: a forum the task already holds is
 * set back on it, otherwise one is fetched from ForumRequests using the task's Range. The task is
 * given the current thread as its worker for the run and is sent finish codes: 0 before a network
 * fetch, 1 after setForum, and -1 from finally whenever no forum was obtained. A ForumException
 * records success and message, and the -1 still follows.
 */
package unnamed;

import android.os.Process;

import com.netease.forum.ForumRequestTask;
import com.netease.forum.ForumException;
import com.netease.forum.ForumRequests;
import com.netease.forum.data.Forum;

/**
* 如果loader.getForum()存在，就直接设置数据。否则从网络请求数据
* 如果请求抛出异常，就不调用loader.setForum(forum)，loader后面可以判断getForum是不是为空
*
*/

public class ForumLoadTask implements Runnable {

    public static class Range {
        public int start;
        public int end;
    }

    final ForumRequestTask loader;
    public ForumLoadTask(ForumRequestTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {

        loader.setWorker(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Forum forum = loader.getForum();
        try {
            //开始前已被中断则直接结束
            if (Thread.interrupted()) {
                // Goes straight to the catch; finally still reports -1 when the task held no
                // forum.
                throw new InterruptedException();
            }

            if(forum==null) {
                loader.finish(0);
                try {
                    Range range=loader.getParams();
                    forum = ForumRequests.getForum(range.start, range.end, 20, null);
                } catch (ForumException e) {
                    // Only code 10001 marks the task unsuccessful; any other error code sets
                    // success true while the forum stays null.
                    loader.setSuccess(e.code != 10001 ? true:false);
                    loader.setErrorMessage(e.message);
                    return;
                }
            }

            loader.setForum(forum);

            loader.finish(1);
        } catch (InterruptedException e) {
            //被中断时直接结束
        } finally {
            if(forum == null){
                loader.finish(-1);
            }

            loader.setWorker(null);

            // Clears any interrupt still pending so the interrupted status is not left set on the
            // thread after the run.
            Thread.interrupted();
        }

    }
}
