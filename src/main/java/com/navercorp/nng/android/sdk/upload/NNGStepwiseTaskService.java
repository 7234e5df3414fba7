package com.navercorp.nng.android.sdk.upload;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.posting.FeedPostingTask;
import app.posting.PhotoUploadTask;
import app.posting.StepExecutor;
import results.StepResult;
import app.step.StepAction;
import app.step.StepData;

/**
 * Runs the steps of the StepData passed in the start intent, one step at a time.
 */
public class NNGStepwiseTaskService extends Service {

	public static final int DEFAULT_ACTION = 0;

	public ConcurrentHashMap<Integer, StepExecutor> runningTasks = new ConcurrentHashMap<>();

	// 최대 3개까지만 queue(ThreadPool) 적용.
	public ExecutorService taskExecutor = Executors.newFixedThreadPool(3);

	public StepHandler messageHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Steps are dispatched on their own looper thread, so onStartCommand returns without
		// waiting for them.
		HandlerThread handlerThread = new HandlerThread("messageQueue");
		handlerThread.start();
		messageHandler = new StepHandler(handlerThread.getLooper());
	}

	public class StepHandler extends Handler {
		public StepHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof StepData) {
				StepExecutor task = null;
				StepData data = (StepData) msg.obj;
				// DONE and CANCEL messages end here; only other actions start work.
				if (data.action != StepAction.DONE && data.action != StepAction.CANCEL) {
					if(StepAction.PHOTO_UPLOAD == data.action){
						task = new PhotoUploadTask(NNGStepwiseTaskService.this, data.action);

						// 작업 목록에 담아둔다 => cancel 요청 시 찾기 위함.
						runningTasks.put(data.id, task);
					} else if(StepAction.API_CALL == data.action){
						task = new FeedPostingTask(NNGStepwiseTaskService.this, data.action);

						// 작업 목록에 담아둔다 => cancel 요청 시 찾기 위함.
						runningTasks.put(data.id, task);
					} else{
						// An action with no task is turned into CANCEL and re-sent, so it is
						// dropped on the next pass.
						data.action = StepAction.CANCEL;
						enqueueStep(data);
					}

					if (task != null) {
						// If the task declines the data, it leaves the running tasks, this step is
						// skipped and the next action is queued.
						if (task.isExecutable(data)) {
							StepResult result = new StepResult();
							postResult(result);
							// Runs on the pool of three threads, so at most three steps execute at
							// once.
							task.executeOnExecutor(taskExecutor, data);
						} else {
							removeRunningTask(data);
							NNGStepwiseTaskService.this.advanceStep(data);
						}
					}
				}
			}
		}
	}

	/**
	 * 결과를 메시지 핸들러로 보낸다.
	 */
	public final void postResult(StepResult result) {
		Message msg = Message.obtain();
		msg.obj = result;
		messageHandler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		StepData data = intent.getParcelableExtra("PARAM_STEP_DATA");

		if (data != null) {
			int action = intent.getIntExtra("PARAM_POSTING_SERVICE_ACTION", DEFAULT_ACTION);
			// Action 2 cancels, 1 resumes with the given id, and any other value starts over under
			// a new id.
			if (action == 2) {
				cancelStep(data);
			} else if(action == 1) {
				if (data.id < 0) {
					// The id comes from the clock: millis times 10, cut to int, made positive; for
					// example, 1000 ms gives 10000.
					data.id = Math.abs((int) (System.currentTimeMillis() * 10));
				}
				StepExecutor task = runningTasks.get(data.id);
				// A resume for an id that already has a running task is ignored, so it never runs
				// twice.
				if (task == null) {
					enqueueStep(data);
				}
			} else {
				data.id = Math.abs((int) (System.currentTimeMillis() * 10));
				enqueueStep(data);
			}
		}
		return START_NOT_STICKY;
	}

	public void enqueueStep(StepData data) {
		Message msg = new Message();
		msg.obj = data;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Step 을 취소한다. 실행중이던 task 가 있으면 취소된다.
	 */
	public boolean cancelStep(StepData data) {
		if (data == null) return true;

		final StepExecutor runningTask = runningTasks.get(data.id);
		if (runningTask != null) {
			// Marked CANCEL before cancel(), so that when this data reaches the handler again it
			// is dropped.
			runningTask.stepData.action = StepAction.CANCEL;
			runningTask.cancel();
		} else {
			// 작업 관련 알림 제거.
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// With no running task, only the notification posted under the step id is removed.
			nm.cancel(data.id);
		}
		removeRunningTask(data);

		StepResult result = new StepResult();
		postResult(result);

		return true;
	}

	/** 결과를 보내고 실행 목록에서 제거한다. */
	public void finishStep(StepData data, String message) {
		StepResult result = new StepResult();
		postResult(result);
		removeRunningTask(data);
	}

	/** 현재 상태를 변경하고 다음 액션(UploadTask/ApiTask)를 호출한다. */
	public void advanceStep(StepData data) {
		if (data == null) {
			finishStep(data, null);
			return;
		}
		int index = 0;
		if (data.actions != null && data.actions.size() > 0 && data.action == null) {
			data.action = data.actions.get(index);
		} else {
			if (data.actions == null || data.actions.size() == 0) {
				data.action = StepAction.DONE;
			}
			if (data.actions != null) {
				// Moves to the action after the current one; with actions [A,B], A gives B and B
				// gives DONE, and an action not in the list gives index 0, so A.
				index = data.actions.indexOf(data.action);
				index++;
				if (index < data.actions.size()) {
					data.action = data.actions.get(index);
				} else {
					data.action = StepAction.DONE;
				}
			}
		}

		// DONE is queued too; the handler drops it.
		if (data.action != null) {
			enqueueStep(data);
		}
	}

	public final void removeRunningTask(StepData stepData) {
		if (stepData == null) return;

		runningTasks.remove(stepData.id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The step thread and the pool belong to this instance; a new one makes its own.
		messageHandler.getLooper().quitSafely();
		taskExecutor.shutdown();
	}
}
