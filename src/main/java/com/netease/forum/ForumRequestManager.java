/*
 * Serves forum thread lists to detail views through a single shared instance. A request reuses a
 * pooled task object and is answered from an LRU cache when it can be; otherwise the task's
 * runnable runs on a fixed pool of eight threads. Results pass through dispatch, which updates the
 * cache and posts a message to a main-thread handler. The handler updates the requesting view only
 * if that view still has the id captured when the request started, then returns the task to the
 * pool.
 */
package com.netease.forum;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.netease.forum.data.Forum;
import com.netease.forum.data.ThreadItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ForumRequestManager {

	private static ForumRequestManager instance = null;

	public static ForumRequestManager getInstance() {
		return instance;
	}

	private static final TimeUnit timeUnit = TimeUnit.SECONDS;
	private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Holds finished tasks for startRequest to reuse; recycle puts them back.
	 */
	private final Queue<ForumRequestTask> taskPool = new LinkedBlockingQueue<ForumRequestTask>();
	/**
	 * Core and maximum sizes are both 8 and the queue is unbounded, so requests beyond eight
	 * running ones wait in taskQueue instead of starting new threads.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 8, 1, timeUnit, taskQueue);

	// cache size is measured in threads per forum
	private final LruCache<Integer, Forum> forumCache = new LruCache(1000) {

		// A null forum or a null thread list counts as zero, so such entries take no room in the
		// cache.
		protected int threadCount(Integer key, Forum value) {
			if (null == value || null == value.forum_threadlist) {
				return 0;
			} else {
				return value.forum_threadlist.size();
			}
		}
		
		// The 1000 limit is therefore a total number of threads across all cached forums; for
		// example, ten forums holding 100 threads each fill it.
		@Override
		protected int sizeOf(Object key, Object value) {
			return threadCount((Integer)key, (Forum)value);
		}
		
	};
	
	static {
		// Runs after the static fields above it are set, so timeUnit is ready when the constructor
		// builds the executor, and the earlier null assignment cannot overwrite this instance.
		instance = new ForumRequestManager();
	}

	/**
	 * Bound to the main looper, so listener methods always run on the UI thread, whichever thread
	 * called dispatch.
	 */
	private Handler resultHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			ForumRequestTask task = (ForumRequestTask) msg.obj;
			ForumDetailView listener = task.getListener();
			// A missing listener or a changed unique id means the view was collected or now shows
			// something else, so the result is dropped.
			if (null == listener || listener.getUniqueId() != task.getViewId()) {
				// does nothing because it's the expired task
			} else {
				switch (msg.what) {
				case -1: // failed
					// A failed next-page load (mode 1) only shows a toast and keeps the current
					// list; other modes show the failure state.
					if (task.getMode() == 1) {
						listener.showToast(task.getErrorMessage());
					} else {
						listener.showLoadFailed(task.getErrorMessage(), task.isSuccess());
					}
					recycle(task);
					break;
				// Code 1 comes from finish with a status other than -1 or 1 and is ignored.
				case 1:
					break;
				case 2: // forum loaded
					// Next-page results are merged into what the view already shows; reloads and
					// first loads replace it.
					if (task.getMode() == 1) {
						listener.setForum(mergeForum(listener.getForum(), task.getForum()));
						listener.finishLoading();
					} else {
						listener.setForum(task.getForum());
						listener.updateThreads();
					}
					recycle(task);
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
	};

	/**
	 * Keeps fromNet's fields through its copy but builds the list from local's threads followed by
	 * fromNet threads not already present by equals; for example, local [a, b] and fromNet [b, c]
	 * give [a, b, c]. A null fromNet returns local unchanged.
	 */
	private Forum mergeForum(Forum local, Forum fromNet) {
		if (null != fromNet) {
			if (null == local) {
				local = fromNet.copy();
			} else {
				// The old list is copied before local is reassigned, because the copy from fromNet
				// replaces it.
				List<ThreadItem> threads = new ArrayList<ThreadItem>(local.forum_threadlist);
				local = fromNet.copy();
				for (ThreadItem t2: fromNet.forum_threadlist) {
					if (threads.indexOf(t2) < 0) {
						threads.add(t2);
					}
				}
				local.forum_threadlist = threads;
			}
		}
		return local;
	}
	
	private ForumRequestManager() {
		
	}

	public static ForumRequestTask fetchForum(ForumDetailView listener) {
		return startRequest(listener, -1);
	}

	// mode -1 uses the cached forum, 0 reloads, 1 loads the next page
	private static ForumRequestTask startRequest(ForumDetailView listener, int mode) {
		ForumRequestTask task = instance.taskPool.poll();
		if (null == task) {
			task = new ForumRequestTask();
		}
		task.init(instance, listener, mode);
		switch (task.getMode()) {
		case -1:
			// On a cache hit the forum is set and no network load is started.
			task.setForum(instance.forumCache.get(task.getViewId()));
			break;
		case 0:
			// A reload drops the cached entry, so the fresh result is stored rather than merged.
			instance.forumCache.remove(task.getViewId());
			break;
		default:
			break;
		}
		// Recycled tasks had their forum cleared, so only a mode -1 cache hit gets here with a
		// forum; the hit is dispatched on the calling thread and still reaches the view only later
		// through the handler.
		if (null != task.getForum()) {
			instance.dispatch(task, 2);
		} else {
			instance.executor.execute(task.getTask());
		}
		return task;
	}

	public static ForumRequestTask reloadForum(ForumDetailView listener) {
		return startRequest(listener, 0);
	}

	public static ForumRequestTask loadMoreForum(ForumDetailView listener) {
		return startRequest(listener, 1);
	}

	/**
	 * Clearing the listener and forum before pooling keeps pooled tasks from holding views or
	 * forum data.
	 */
	void recycle(ForumRequestTask task) {
		task.clearListener();
		taskPool.offer(task);
	}

	/**
	 * For code 2 the cache is updated first: with no entry, a non-null result is stored; with an
	 * entry, a next-page result is merged into it and any other mode replaces it. The message is
	 * then posted to the main-thread handler.
	 */
	public void dispatch(ForumRequestTask task, int message) {
		switch (message) {
			case 2: // forum loaded, update cache
				Forum forum = forumCache.get(task.getViewId());
				if (null == forum) {
					if (task.getForum() != null) {
						forumCache.put(task.getViewId(), task.getForum());
					}
				} else {
					if (task.getMode() == 1) {
						forum = mergeForum(forum, task.getForum());
					} else {
						forum = task.getForum();
					}
					forumCache.put(task.getViewId(), forum);
				}
				break;
		}
		resultHandler.obtainMessage(message, task).sendToTarget();
	}

	

}
