/*
 * Binds the app to a plugin service in the com.hihonor.aipluginengine package and tracks which
 * clients share that one binding. Connect, disconnect and the service-connection callbacks all
 * hand their work to a one-thread executor, so binding, unbinding and status changes run one at a
 * time in submission order. Clients sit in a synchronized list that is changed only under
 * bindWriteLock: the first client starts bindService, later clients join a live or in-flight
 * binding, and unbinding happens only when a client removal leaves the list empty.
 * onServiceConnected sets mService and the isBinding/isConnectSuccess flags, then fans the result
 * out to every listed client. Each of the three InstanceGetter instances has its own executor,
 * list and binding.
 */
package com.hihonor.aipluginengine.vision.internal;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BaseBundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.pluginservice.IPluginService;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.PluginMetaDataUtil;
import com.hihonor.medialibrary.common.utils.AwakeGalleryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class VisionManagerPlugin {
    private static final String TAG = "VisionManagerPlugin";

    /**
     * Core and maximum size of 1 give a single worker, which is what serializes every task
     * submitted here.
     */
    private static final int THREAD_POOL_MAX = 1;

    private static final int THREAD_POOL_SIZE = 1;

    /**
     * Together with allowCoreThreadTimeOut below, the lone worker exits after 60 idle seconds and
     * is recreated on the next task.
     */
    private static final int THREAD_POOL_KEEP_ALIVE_TIME = 60;

    /**
     * Raw list of VisionClient; addClientInstance prevents duplicates, and an empty list is what
     * triggers unbinding in disconnectServiceInner.
     */
    public final List connectedClients = Collections.synchronizedList(new ArrayList());

    /**
     * Write lock of a private ReentrantReadWriteLock, so it acts as a reentrant mutex; reentrancy
     * matters because methods holding it call getStringOfConnectedClientList, which locks it
     * again.
     */
    public final Lock bindWriteLock = new ReentrantReadWriteLock().writeLock();

    /**
     * Only its write lock is used, to serialize unlinking the death recipient and clearing
     * mService.
     */
    public final ReentrantReadWriteLock unlinkToDeathLock = new ReentrantReadWriteLock();

    public final ThreadPoolExecutor mExecutorService;

    /**
     * Application context stored by connectService; disconnectServiceInner unbinds through it, so
     * it must be set before any unbind.
     */
    public Context context;

    /**
     * Proxy set in onServiceConnected and reset to null by every unlinkToDeath call.
     */
    public IPluginService mService;

    /**
     * Result of the last bindService call; while false, updateBindStatus forces isConnectSuccess
     * to false.
     */
    public volatile boolean isSuccess;

    /**
     * True from a started bind until updateBindStatus or the last client disconnects.
     */
    public volatile boolean isBinding;

    public volatile boolean isConnectSuccess;

    /**
     * elapsedRealtime of the last bind attempt, used for the 500 ms join window in connectService.
     */
    public long lastBindTime;

    public VisionManagerPlugin() {
        mExecutorService = new ThreadPoolExecutor(
                THREAD_POOL_SIZE,
                THREAD_POOL_MAX,
                THREAD_POOL_KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue()
        );
        mExecutorService.allowCoreThreadTimeOut(true);
    }

    /**
     * Runs on a binder thread: it queues TargetTask code 1 on the executor, then unlinks right
     * away on this thread, which also clears mService.
     */
    public final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            RunLog.i(TAG, "enter binderDied...");
            mExecutorService.execute(new AwakeGalleryUtils.TargetTask(1, VisionManagerPlugin.this));
            unlinkToDeath();
        }
    };

    /**
     * Android delivers these on the main thread; each reposts onto the executor so it is ordered
     * after any queued connect or disconnect task.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            RunLog.i(TAG, "enter onServiceConnected...");
            try {
                mExecutorService.execute(() -> {
                    RunLog.i(TAG, "onServiceConnected: " + name);
                    // A null binder leaves mService null, which the finally block below reports as
                    // a failed connection.
                    IPluginService.Stub.Proxy proxy = null;
                    if (binder != null) {
                        // Always a proxy, since the text match detector transacts on its mRemote.
                        proxy = new IPluginService.Stub.Proxy();
                        proxy.mRemote = binder;
                    }
                    mService = proxy;
                    try {
                        binder.linkToDeath(mDeathRecipient, 0);
                    } catch (RemoteException e) {
                        RunLog.e(TAG, "RemoteException: " + e.getMessage());
                    } finally {
                        // The finally block runs even when linkToDeath throws RemoteException, so
                        // the status update and client notification happen either way.
                        if (mService == null) {
                            updateBindStatus(false);
                            notifyDisConnected();
                        } else {
                            updateBindStatus(true);
                            notifyServiceClient();
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                RunLog.e(TAG, "thread RejectedExecutionException: " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            RunLog.e(TAG, "onServiceDisconnected: " + name);
            try {
                // TargetTask code 2 goes through the same executor so it cannot interleave with a
                // running connect task.
                mExecutorService.execute(new AwakeGalleryUtils.TargetTask(2, VisionManagerPlugin.this));
            } catch (RejectedExecutionException e) {
                RunLog.e(TAG, "thread RejectedExecutionException: " + e.getMessage());
            }
        }
    };

    /**
     * 插件连接服务.
     *
     * @param context 上下文
     * @param client client实例
     * @return 是否连接成功
     */
    public boolean connectService(Context context, VisionClient client) throws InterruptedException, ExecutionException {
        RunLog.i(TAG, String.format(Locale.ENGLISH,
                "try to connect service, and current connectStatus is %s, visionClient is %s.",
                this.isConnectSuccess,
                client.hashCode()));
        // All decisions run on the executor, so the flags read here cannot change mid-check from a
        // service callback.
        Future<Boolean> future = mExecutorService.submit(() -> {
            boolean isRealSuccess;
            // Already connected: the client is registered and its callback fires at once; the
            // result is true whether or not a callback is set.
            if (isConnectSuccess) {
                RunLog.i(TAG, "current process is already connected to server, only need add client instance.");
                addClientInstance(client, false);
                ConnectionCallback callback = client.serviceConnectCallback;
                if (callback == null) {
                    RunLog.w(TAG, "callback is null.");
                    isRealSuccess = true;
                } else {
                    callback.onServiceConnect();
                    isRealSuccess = true;
                }
                return isRealSuccess;
            }
            // A bind is in flight; the new client joins it if the attempt is recent or the
            // previous service binder is still alive.
            if (isBinding) {
                long duration = SystemClock.elapsedRealtime() - lastBindTime;
                // 500ms 内多次调用会被认为是重新绑定的，让当前插件加入正在进行绑定，等待回调
                if (duration < 500) {
                    RunLog.i(TAG, "binder alive:just bind, less than 500ms");
                    RunLog.i(TAG,
                            "current process is connecting to server, "
                                    + "add client instance，please wait callback.");
                    addClientInstance(client, false);
                    return true;
                }
                // 500ms 以外的以binder状态为准，防止先前的绑定异常
                IPluginService service = mService;
                // Past 500 ms, joining needs a live binder; e.g. 800 ms after a bind with mService
                // still null, this fails and the code rebinds.
                if (service != null && service.asBinder().isBinderAlive()) {
                    RunLog.i(TAG,
                            "current process is connecting to server, "
                                    + "add client instance，please wait callback.");
                    addClientInstance(client, false);
                    return true;
                }
                // Clears isBinding (and isConnectSuccess) before starting a fresh bind.
                updateBindStatus(false);
            }
            // Prefers an application context, so the stored context is not tied to a caller's
            // shorter-lived context.
            this.context = context instanceof Application ? context : context.getApplicationContext();
            // 重新绑定前清空connectedClientList
            addClientInstance(client, true);
            // getApplicationContext may return null; that path reaches the failure branch and
            // notifies only this client, since the list was just cleared.
            if (this.context == null) {
                RunLog.e(TAG, "local service not init. context is null");
            } else {
                Intent intent = new Intent();
                String className;
                // equals is not overridden here, so this is an identity check selecting each
                // dedicated instance's service class.
                if (this.equals(InstanceGetter.SEGMENT_PROCESS)) {
                    className = "com.hihonor.aipluginengine.plugin.VisionSegmentPluginService";
                } else if (this.equals(InstanceGetter.ERASER_PROCESS)) {
                    className = "com.hihonor.aipluginengine.plugin.VisionEraserPluginService";
                } else {
                    // 解析 MagicOS 主版本号（形如 MagicOS_8.0），低于 8 或无法解析时视为旧版本
                    boolean isSmallerThan8 = true;
                    // Worked example: "MagicOS_8.0" splits to "MagicOS_8", substring(8) drops the
                    // 8-character "MagicOS_" prefix leaving "8", and 8 < 8 is false, so the device
                    // counts as 8 or newer; "MagicOS_7.1" gives 7 and counts as older.
                    String magicVersion = SystemPropertiesEx.get("ro.build.version.magic", "");
                    if (!TextUtils.isEmpty(magicVersion) && magicVersion.contains(".")) {
                        String majorPart = magicVersion.split("\\.")[0];
                        if (majorPart.contains("MagicOS_")) {
                            String majorVersion = majorPart.substring(8);
                            if (!TextUtils.isEmpty(majorVersion)) {
                                try {
                                    isSmallerThan8 = Integer.parseInt(majorVersion) < 8;
                                } catch (NumberFormatException e) {
                                    RunLog.e("DeviceVersionUtil",
                                            "get version exception: " + e.getLocalizedMessage());
                                }
                            }
                        }
                    }
                    if (isSmallerThan8) {
                        RunLog.e(TAG, "system version smaller then 8.0 or invalid");
                        className = "com.hihonor.aipluginengine.plugin.PluginService";
                    } else {
                        // On 8 or newer, the isVisionServiceExisted meta-data flag decides between
                        // VisionPluginService and the default PluginService.
                        BaseBundle bundle = PluginMetaDataUtil.getMetaData(this.context);
                        if (bundle == null) {
                            RunLog.e(TAG, "meta data is null.");
                            className = "com.hihonor.aipluginengine.plugin.PluginService";
                        } else if (bundle.getBoolean("isVisionServiceExisted", false)) {
                            className = "com.hihonor.aipluginengine.plugin.VisionPluginService";
                        } else {
                            RunLog.e(TAG, "meta not contains isVisionServiceExisted");
                            className = "com.hihonor.aipluginengine.plugin.PluginService";
                        }
                    }
                }
                ComponentName componentName = new ComponentName("com.hihonor.aipluginengine", className);
                intent.setComponent(componentName);
                intent.setPackage(this.context.getPackageName());
                // true only means the bind was started; the actual result arrives later through
                // mServiceConnection.
                isSuccess = this.context.bindService(intent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
                // Set only when the bind started, so a call within 500 ms joins a live attempt.
                isBinding = isSuccess;
                // Stamped even when the bind failed; isBinding is then false, so the stamp is not
                // used to join.
                lastBindTime = SystemClock.elapsedRealtime();
                if (isSuccess) {
                    RunLog.i(TAG, "current process is begin to connect to server, "
                            + "now begin add client instance.");
                    return true;
                }
            }
            RunLog.e(TAG, "failed to trigger bind service.");
            // Reached when the context is null or bindService returns false; the list then holds
            // only this client, so only it is told.
            notifyDisConnected();
            return false;
        });
        try {
            // Waits at most 5 seconds; on timeout it returns false while the task stays queued or
            // running and may still bind later, and a task exception surfaces as
            // ExecutionException.
            return future.get(5L, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            RunLog.e(TAG, "time out exception");
            return false;
        }
    }

    /**
     * 插件断开与服务的连接.
     *
     * @param client client实例
     */
    public void disconnectService(VisionClient client) {
        RunLog.i(TAG, String.format(Locale.ENGLISH,
                "try to disconnect service, and current connectStatus is %b, visionClient is %s.",
                this.isConnectSuccess,
                client.hashCode()));
        // Asynchronous: the call returns before the client is removed or the service unbound.
        mExecutorService.execute(() -> disconnectServiceInner(client));
    }

    /**
     * 从list中移除client.
     *
     * @param client client实例
     */
    private void disconnectServiceInner(VisionClient client) {
        bindWriteLock.lock();
        try {
            // An empty list means nothing is bound by this instance, so no unbind is attempted.
            if (connectedClients.isEmpty()) {
                // 当list为空时，就不用执行解绑动作
                RunLog.w(TAG, "connectedClientList is empty, return.");
                return;
            }
            // VisionClient does not override equals, so removal matches the same instance that was
            // added.
            connectedClients.remove(client);
            if (connectedClients.isEmpty()) {
                RunLog.i(TAG, "current process begin to disconnect to server.");
                // Flags are cleared and the death recipient unlinked before unbinding, so a later
                // connect starts a fresh bind.
                isConnectSuccess = false;
                isBinding = false;
                unlinkToDeath();
                context.unbindService(mServiceConnection);
            } else {
                RunLog.i(TAG, String.format(Locale.ENGLISH,
                        "This connectedClientList still have clients, "
                                + "not disconnect service, connectedClientList are %s.",
                        getStringOfConnectedClientList()));
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * 向list中添加client.
     *
     * @param client client实例
     * @param isClear 是否清除list中原有的client
     */
    public void addClientInstance(VisionClient client, boolean isClear) {
        bindWriteLock.lock();
        try {
            // Clearing drops earlier clients, which then get no further connect or disconnect
            // callbacks.
            if (isClear) {
                connectedClients.clear();
            }
            // Duplicate adds are ignored, so one removal is enough to take a client out.
            if (connectedClients.contains(client)) {
                RunLog.w(TAG,
                        String.format(Locale.ENGLISH,
                                "current visionClient is already in connectedClientList, "
                                        + "no need add again, visionClient is %s.", client.hashCode()));
            } else {
                connectedClients.add(client);
            }
            RunLog.i(TAG,
                    String.format(Locale.ENGLISH,
                            "connectedClientList are %s.", getStringOfConnectedClientList()));
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * 获取list的数据.
     *
     * @return list中client的hashcode集合
     */
    public String getStringOfConnectedClientList() {
        // Iterating a synchronizedList is not synchronized by the list itself; holding this lock
        // keeps add, clear and remove, which all run under it, from changing the list mid-loop.
        bindWriteLock.lock();
        try {
            if (connectedClients.isEmpty()) {
                // An empty list yields "" rather than "[]".
                return "";
            }
            List<Integer> hashCodeList = new ArrayList<>();
            for (Object visionClient : connectedClients) {
                hashCodeList.add(visionClient.hashCode());
            }
            return hashCodeList.toString();
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Callable from both the binder thread and the executor; a second call after mService is
     * cleared does nothing, and unlinking a recipient that is not linked throws
     * NoSuchElementException, which is logged.
     */
    public void unlinkToDeath() {
        unlinkToDeathLock.writeLock().lock();
        try {
            if (mService != null) {
                try {
                    RunLog.i(TAG, "unlink to death");
                    mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                } catch (NoSuchElementException e) {
                    RunLog.e(TAG, "no such element");
                }
            }
        } finally {
            // mService is nulled in finally, so it is cleared even when unlinking fails.
            mService = null;
            unlinkToDeathLock.writeLock().unlock();
        }
    }

    /**
     * Callbacks run while bindWriteLock is held; since it is reentrant, a callback on this thread
     * can call addClientInstance without deadlock.
     */
    public void notifyDisConnected() {
        bindWriteLock.lock();
        try {
            RunLog.i(TAG,
                    String.format(Locale.ENGLISH,
                            "notifyDisConnected, connectedClientList are %s.",
                            getStringOfConnectedClientList()));
            for (Object entry : connectedClients) {
                ConnectionCallback callback = ((VisionClient) entry).serviceConnectCallback;
                if (callback != null) {
                    callback.onServiceDisconnect();
                }
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Mirrors notifyDisConnected, calling onServiceConnect on every listed client that has a
     * callback.
     */
    public void notifyServiceClient() {
        bindWriteLock.lock();
        try {
            RunLog.i(TAG,
                    String.format(Locale.ENGLISH,
                            "notifyServiceClient, connectedClientList are %s.",
                            getStringOfConnectedClientList()));
            for (Object entry : connectedClients) {
                ConnectionCallback callback = ((VisionClient) entry).serviceConnectCallback;
                if (callback != null) {
                    callback.onServiceConnect();
                }
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Example: after a bind where isSuccess was false, updateBindStatus(true) still sets
     * isConnectSuccess to false; isBinding is cleared in every case.
     */
    public void updateBindStatus(boolean status) {
        bindWriteLock.lock();
        try {
            if (isSuccess) {
                isConnectSuccess = status;
            } else {
                isConnectSuccess = false;
            }
            isBinding = false;
            RunLog.i(TAG, "begin to update connectionStatus to " + isConnectSuccess);
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Holder for three independent instances: SEGMENT_PROCESS and ERASER_PROCESS bind their own
     * service classes, while INSTANCE picks one by system version and meta-data.
     */
    public abstract static class InstanceGetter {
        public static final VisionManagerPlugin INSTANCE = new VisionManagerPlugin();

        public static final VisionManagerPlugin SEGMENT_PROCESS = new VisionManagerPlugin();

        public static final VisionManagerPlugin ERASER_PROCESS = new VisionManagerPlugin();
    }
}
