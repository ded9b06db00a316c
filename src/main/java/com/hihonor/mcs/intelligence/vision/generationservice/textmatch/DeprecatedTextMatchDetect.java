/*
 * Binds to a text-matching plugin engine through raw Binder transactions, prepares it with the
 * configuration's Bundle, and runs text-for-image matching synchronously. semanticMatch drives the
 * flow: it calls prepare (which returns 0 at once when mIsPrepared is already set), builds the
 * request Bundle, then calls getResult. getResult calls process and blocks on the VisionParam lock
 * and condition until the anonymous callback fills the VisionResult and calls signal. mEngine and
 * mIsPrepared persist across calls, and release clears mIsPrepared so the next semanticMatch
 * prepares again. Error codes come back both as return values and as the VisionResult's result
 * code.
 */
package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.pluginservice.IPluginService;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.internal.VisionManagerPlugin;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.vision.data.VisionResult;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.config.TextMatchConfiguration;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage;
import com.hihonor.medialibrary.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings({"PMD.GuardLogStatement", "PMD.LawOfDemeter"})
public final class DeprecatedTextMatchDetect {
    private static final String TAG = "TextMatchVisionDetectBase";

    // 语义匹配引擎ID
    private static final int ENGINE_ID_SEMANTIC_MATCH = 930607;

    // Returned when a remote call fails before any engine code is read, and passed to callbacks on
    // remote or interrupt failures.
    private static final int ERROR_CODE_FAIL = -1;

    // Set by prepare and left in place by release, so release and getResult can still reach the
    // engine afterwards.
    public ITextMatchPluginEngine mEngine;

    // Set only when the engine's final prepare query returns 0.
    public boolean mIsPrepared;

    // Must be assigned before prepare, release or semanticMatch run, or they return 200.
    public TextMatchConfiguration mConfiguration;

    public final int prepare() {
        // Stays at -1 unless the last query in the second try block succeeds, so either catch
        // returns -1.
        int code = ERROR_CODE_FAIL;
        RunLog.d(TAG, "start prepare");
        if (mConfiguration == null) {
            RunLog.e(TAG, "get visionConfiguration is null");
            return 200;
        } else if (mIsPrepared) {
            RunLog.d(TAG, "already prepared");
            return 0;
        }
        // 初始化 IAIPluginVisionEngine
        try {
            // The plugin service must already be connected through VisionManagerPlugin, or prepare
            // returns 521.
            IPluginService pluginService = VisionManagerPlugin.InstanceGetter.INSTANCE.mService;
            if (pluginService == null) {
                RunLog.e(TAG, "prepareOutMode, pluginService is null");
                return 521;
            }
            IBinder iBinder;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token and the engine id have to come first in this order because the service
                // reads them in this order; the reply carries the engine's binder.
                data.writeInterfaceToken("com.hihonor.aipluginengine.pdk.pluginservice.IPluginService");
                data.writeInt(ENGINE_ID_SEMANTIC_MATCH);
                ((IPluginService.Stub.Proxy) pluginService).mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                iBinder = reply.readStrongBinder();
            } finally {
                reply.recycle();
                data.recycle();
            }
            if (iBinder == null) {
                RunLog.e(TAG, "get engine iBinder is null");
                return 601;
            }
            // If the engine lives in this process, the local object is used directly; otherwise
            // the binder is wrapped in a Proxy so that process marshals its calls across.
            IInterface localInterface = iBinder.queryLocalInterface(ITextMatchPluginEngine.Stub.DESCRIPTOR);
            if (localInterface instanceof ITextMatchPluginEngine) {
                mEngine = (ITextMatchPluginEngine) localInterface;
            } else {
                ITextMatchPluginEngine.Stub.Proxy engineProxy = new ITextMatchPluginEngine.Stub.Proxy();
                engineProxy.mRemote = iBinder;
                mEngine = engineProxy;
            }
        } catch (RemoteException e) {
            RunLog.e(TAG, "init and prepare error:" + e.getLocalizedMessage());
            return code;
        }
        try {
            // The engine is asked four things in sequence on the same binder: prepare with config,
            // read status, register a callback, then read the prepare result code.
            Bundle configParam = mConfiguration.getParam();
            IBinder engineBinder = mEngine.asBinder();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(ITextMatchPluginEngine.Stub.DESCRIPTOR);
                // The leading 1 marks that a non-null Bundle follows, the same encoding
                // Proxy.process uses.
                data.writeInt(1);
                configParam.writeToParcel(data, 0);
                engineBinder.transact(ITextMatchPluginEngine.Stub.TRANSACTION_prepare, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
            // 状态 Bundle 只读取，不使用
            Parcel statusData = Parcel.obtain();
            Parcel statusReply = Parcel.obtain();
            try {
                statusData.writeInterfaceToken(ITextMatchPluginEngine.Stub.DESCRIPTOR);
                engineBinder.transact(ITextMatchPluginEngine.Stub.TRANSACTION_getStatus, statusData,
                        statusReply, 0);
                statusReply.readException();
                // A nonzero int flags that a Bundle follows; it is unmarshalled only to consume
                // the reply.
                if (statusReply.readInt() != 0) {
                    Bundle.CREATOR.createFromParcel(statusReply);
                }
            } finally {
                statusReply.recycle();
                statusData.recycle();
            }
            // 向引擎注册一个空回调
            TextForImageResultCallback emptyCallback = new TextForImageResultCallback() {
                @Override
                public void onError(int errorCode) {
                }

                @Override
                public void onResult(Bundle result) {
                }
            };
            Parcel callbackData = Parcel.obtain();
            Parcel callbackReply = Parcel.obtain();
            try {
                callbackData.writeInterfaceToken(ITextMatchPluginEngine.Stub.DESCRIPTOR);
                callbackData.writeStrongBinder(emptyCallback);
                engineBinder.transact(6, callbackData, callbackReply, 0);
                callbackReply.readException();
            } finally {
                callbackReply.recycle();
                callbackData.recycle();
            }
            // 查询引擎的准备结果码
            Parcel codeData = Parcel.obtain();
            Parcel codeReply = Parcel.obtain();
            try {
                codeData.writeInterfaceToken(ITextMatchPluginEngine.Stub.DESCRIPTOR);
                // Its int reply becomes this method's return value.
                engineBinder.transact(IBinder.FIRST_CALL_TRANSACTION, codeData, codeReply, 0);
                codeReply.readException();
                // For example, a reply of 0 makes prepare set mIsPrepared and return 0, while any
                // other value is returned without marking the engine prepared.
                code = codeReply.readInt();
            } finally {
                codeReply.recycle();
                codeData.recycle();
            }
        } catch (RemoteException e) {
            RunLog.e(TAG, "prepare error:" + e.getLocalizedMessage());
            return code;
        }
        if (code == 0) {
            mIsPrepared = true;
        }
        return code;
    }

    /**
     * 资源释放
     *
     * @return 错误码
     */
    public final int release() {
        // Returns 200 with no configuration and 500 if prepare never bound an engine; otherwise it
        // returns the engine's int reply, or -1 if the call throws.
        RunLog.i(TAG, "start release");
        if (mConfiguration == null) {
            RunLog.e(TAG, "get visionConfiguration is null");
            return 200;
        } else if (mEngine == null) {
            return 500;
        }
        int result;
        try {
            IBinder engineBinder = mEngine.asBinder();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(ITextMatchPluginEngine.Stub.DESCRIPTOR);
                engineBinder.transact(ITextMatchPluginEngine.Stub.TRANSACTION_release, data, reply, 0);
                reply.readException();
                result = reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (RemoteException e) {
            RunLog.e(TAG, "release error: " + e.getLocalizedMessage());
            result = ERROR_CODE_FAIL;
        }
        // Cleared even when the remote call fails, so the next semanticMatch runs the full prepare
        // again.
        mIsPrepared = false;
        return result;
    }

    // In async mode the callback alone reports the outcome; in sync mode the call also blocks
    // until the callback signals or visionParam's timeout passes.
    public final int getResult(boolean isAsyncMode, Bundle param, TextForImageResultCallback callback,
            VisionParam visionParam) {
        if (isAsyncMode) {
            try {
                if (mEngine != null) {
                    // 运行算法表达式获得结果
                    mEngine.process(param, callback);
                    // 0 here only means the request was sent; results arrive later on the
                    // callback.
                    return 0;
                }
                RunLog.e(TAG, "IAIPluginVisionEngine is null");
                try {
                    callback.onError(500);
                } catch (RemoteException e) {
                    RunLog.e(TAG, "RemoteException error 1, e = " + e.getLocalizedMessage());
                }
                return 500;
            } catch (RemoteException e) {
                RunLog.e(TAG, "run error: " + e.getLocalizedMessage());
                try {
                    callback.onError(ERROR_CODE_FAIL);
                } catch (RemoteException ex) {
                    RunLog.e(TAG, "RemoteException error 2, e = " + ex.getLocalizedMessage());
                }
                return ERROR_CODE_FAIL;
            }
        }
        RunLog.i(TAG, "getSyncModeResult: out mode detect");
        if (mEngine == null) {
            RunLog.e(TAG, "getSyncModeResult: Engine is null");

            try {
                callback.onError(500);
            } catch (RemoteException e) {
                RunLog.e(TAG, "getSyncModeResult: mEngine is null, RemoteException error: "
                        + e.getLocalizedMessage());
            }
            return 500;
        }
        // The lock is taken before process so that the callback's signal, which needs the same
        // lock, cannot run signalAll until await has released it, and the wakeup cannot be lost.
        visionParam.mCallbackLock.lock();
        try {
            // 运行算法表达式获得结果
            mEngine.process(param, callback);
            // await returns false when mMaxTime in mTimeUnit passes with no signal, giving 102.
            if (!visionParam.mCondition
                    .await(visionParam.mMaxTime, visionParam.mTimeUnit)) {
                RunLog.e(TAG, "getSyncModeResult: time out for running");
                return 102;
            }
        } catch (InterruptedException | RemoteException e) {
            RunLog.e(TAG, "getSyncModeResult: thread interrupted: "
                    + e.getLocalizedMessage());

            try {
                callback.onError(ERROR_CODE_FAIL);
            } catch (RemoteException ex) {
                RunLog.e(TAG, "getSyncModeResult: RemoteException error: "
                        + e.getLocalizedMessage());
            }
            return ERROR_CODE_FAIL;
        } finally {
            visionParam.mCallbackLock.unlock();
        }
        // 0 means the callback fired; whether it reported success or error is only in the state
        // that callback wrote.
        return 0;
    }

    // 唤醒等待结果的线程
    public static void signal(ReentrantLock lock, Condition condition) {
        // Condition.signalAll must be called while holding its lock, which is why it is locked
        // here and released in finally.
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    // Each element of list must be an ImageFeatureVector, or the cast below throws. A return of 0
    // can still leave an error code in visionResult when the engine calls onError, so callers
    // should check both.
    public final int semanticMatch(List list, VisionResult visionResult, int type, HashMap extraStr) {
        int ret;
        if (mConfiguration == null) {
            RunLog.e("TextMatchDetect", "TextMatchDetect detect can't start engine, try restart app, status 200");
            ret = 200;
        } else {
            // prepare returns 0 at once when already prepared, so calling it on every match only
            // costs a binding the first time or after release.
            ret = prepare();
        }
        if (ret != 0) {
            RunLog.e("TextMatchDetect", "image semanticMatch check prepare is error; code: " + ret);
            visionResult.setResultCode(ret);
            return ret;
        }
        RunLog.d("TextMatchDetect",
                String.format(Locale.ENGLISH, "image Encode prepare result code: %d", ret));
        Bundle param = new Bundle();
        // type is mapped to a scene name that the engine reads under the scene key.
        String scene = CommonUtils.getMScopeName(type);
        param.putString("text_match_scene_type_key", scene);
        param.putInt("image_text_match_top_num_input", mConfiguration.mMatchTopN);
        param.putInt("text_match_max_text_length", 0);
        param.putInt("image_text_match_function_key", 3);
        // A null or empty map adds no extra-parameter key at all.
        if (extraStr != null && !extraStr.isEmpty()) {
            param.putSerializable("text_match_extra_param", extraStr);
        }
        // With a null or empty list, no image features key is sent.
        if (list != null && !list.isEmpty()) {
            ArrayList<Bundle> bundles = new ArrayList<Bundle>(list.size());
            for (Object o : list) {
                bundles.add(((ImageFeatureVector) o).toBundle());
            }
            param.putParcelableArrayList("image_text_match_semanticMatch_imageFeatures", bundles);
        }
        RunLog.d("TextMatchDetect", "SemanticMatch input bundle=" + param.toString());
        final VisionParam visionParam = new VisionParam();
        TextForImageResultCallback callback = new TextForImageResultCallback() {
            @Override
            public void onResult(Bundle result) {
                RunLog.i("TextMatchDetect", "getSemantic onResult");
                // Setting the class loader lets the nested Bundles in the list be unmarshalled
                // with this class's loader.
                result.setClassLoader(DeprecatedTextMatchDetect.class.getClassLoader());
                // Above API 33 the typed getter is used; API 33 and below use the untyped one.
                boolean isAfterTiramisuBuild = Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU;
                ArrayList<Bundle> textRecords = isAfterTiramisuBuild ? result
                        .getParcelableArrayList("image_text_match_output_bundle",
                                Bundle.class)
                        : result.getParcelableArrayList("image_text_match_output_bundle");
                // A missing or empty list sets 101; otherwise the code is 0 even if every record
                // is dropped.
                if (textRecords != null && !textRecords.isEmpty()) {
                    visionResult.setResultCode(0);

                    ArrayList<TextForImage> textForImages = new ArrayList<>(textRecords.size());
                    for (Bundle res : textRecords) {
                        // Records that fromBundle rejects come back empty and are skipped, so the
                        // result list can be shorter than textRecords.
                        Optional<TextForImage> textForImage = TextForImage.fromBundle(res);
                        textForImage.ifPresent(textForImages::add);
                    }
                    visionResult.setResult(textForImages);
                } else {
                    RunLog.e("TextMatchDetect", "on result match result is null");
                    visionResult.setResultCode(101);
                }
                // Both onResult and onError end by signalling, which is what wakes the waiting
                // getResult call.
                signal(visionParam.mCallbackLock, visionParam.mCondition);
            }

            @Override
            public void onError(int errorCode) {
                RunLog.e("TextMatchDetect", "getSemantic onError");
                visionResult.setResultCode(errorCode);
                signal(visionParam.mCallbackLock, visionParam.mCondition);
            }
        };
        // false selects the blocking path, so by the time this returns 0 the callback has already
        // written into visionResult.
        int result = getResult(false, param, callback, visionParam);
        if (result != 0) {
            RunLog.e("TextMatchDetect", "image text match getResult code: " + result);
            visionResult.setResultCode(result);
            return result;
        }
        return 0;
    }
}
