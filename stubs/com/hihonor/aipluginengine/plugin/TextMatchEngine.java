// Stand-in for the AI engine app's text match engine (com.hihonor.aipluginengine): not the engine's code.
package com.hihonor.aipluginengine.plugin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The engine binder as the client's proxy writes to it: 5 prepare(config Bundle), 4 getStatus
 * (an empty Bundle), 6 callback, 1 the prepare result code, 2 process(param Bundle, result
 * callback), 3 release. process answers on its own thread through the callback: each text of the
 * "text_match_extra_param" map (text to semantic) is scored against the image feature vectors as
 * alpha * cosine + beta, the text taken as the counts of its characters in vector-sized buckets;
 * the best image counts, the top N highest scores are sent, a negative score marks a negative text.
 */
public class TextMatchEngine extends Binder {
    static final String DESCRIPTOR = "com.hihonor.mcs.intelligence.vision.generationservice.textmatch.ITextMatchPluginEngine";

    static final String CALLBACK_DESCRIPTOR = "com.hihonor.mcs.intelligence.vision.generationservice.textmatch.ITextFoImageResultCallback";

    private volatile Bundle config;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 5) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case FIRST_CALL_TRANSACTION + 4:
                config = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                reply.writeNoException();
                break;
            case FIRST_CALL_TRANSACTION + 3:
                reply.writeNoException();
                reply.writeInt(1);
                new Bundle().writeToParcel(reply, 0);
                break;
            case FIRST_CALL_TRANSACTION + 5:
                reply.writeNoException();
                break;
            case FIRST_CALL_TRANSACTION:
                reply.writeNoException();
                reply.writeInt(config != null ? 0 : 500);
                break;
            case FIRST_CALL_TRANSACTION + 1:
                Bundle param = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IBinder callback = data.readStrongBinder();
                reply.writeNoException();
                new Thread(() -> answer(param, callback), "TextMatchEngine").start();
                break;
            case FIRST_CALL_TRANSACTION + 2:
                reply.writeNoException();
                reply.writeInt(config != null ? 0 : 500);
                config = null;
                break;
        }
        return true;
    }

    private void answer(Bundle param, IBinder callback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
            int error = config == null ? 500 : 0;
            ArrayList<Bundle> output = error == 0 ? match(param) : null;
            if (output == null) {
                data.writeInt(error == 0 ? 200 : error);
                callback.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            } else {
                Bundle result = new Bundle();
                result.putParcelableArrayList("image_text_match_output_bundle", output);
                data.writeInt(1);
                result.writeToParcel(data, 0);
                callback.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
            }
            reply.readException();
        } catch (RemoteException e) {
            // the client is gone: nobody to answer
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The scored texts, or null when the input holds no usable image feature vector.
     */
    private static ArrayList<Bundle> match(Bundle param) {
        if (param == null) {
            return null;
        }
        param.setClassLoader(TextMatchEngine.class.getClassLoader());
        ArrayList<Bundle> images = param.getParcelableArrayList("image_text_match_semanticMatch_imageFeatures");
        if (images == null || images.isEmpty()) {
            return null;
        }
        for (Bundle image : images) {
            float[] vector = image.getFloatArray("key_vector");
            if (vector == null || vector.length == 0) {
                return null;
            }
        }
        List<Bundle> scored = new ArrayList<>();
        Object texts = param.getSerializable("text_match_extra_param");
        if (texts instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) texts).entrySet()) {
                String text = String.valueOf(entry.getKey());
                float best = Float.NEGATIVE_INFINITY;
                for (Bundle image : images) {
                    float[] vector = image.getFloatArray("key_vector");
                    float score = image.getFloat("key_alpha") * cosine(vector, embed(text, vector.length))
                            + image.getFloat("key_beta");
                    best = Math.max(best, score);
                }
                Bundle record = new Bundle();
                record.putString("text_for_image_result_text", text);
                record.putFloat("text_for_image_result_score", best);
                record.putBoolean("text_for_image_result_isNegative", best < 0);
                record.putString("text_for_image_result_semantic", (String) entry.getValue());
                scored.add(record);
            }
        }
        scored.sort((a, b) -> Float.compare(b.getFloat("text_for_image_result_score"),
                a.getFloat("text_for_image_result_score")));
        int topN = param.getInt("image_text_match_top_num_input", scored.size());
        return new ArrayList<>(scored.subList(0, Math.min(Math.max(topN, 0), scored.size())));
    }

    private static float[] embed(String text, int size) {
        float[] vector = new float[size];
        text.codePoints().forEach(c -> vector[c % size]++);
        return vector;
    }

    private static float cosine(float[] a, float[] b) {
        double dot = 0;
        double normA = 0;
        double normB = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            normA += a[i] * a[i];
            normB += b[i] * b[i];
        }
        return normA == 0 || normB == 0 ? 0f : (float) (dot / Math.sqrt(normA * normB));
    }
}
