/*
 * Pairs an int code with a payload of type T; an instance built with the empty constructor reads
 * code 0 and a null payload until the setters run.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

/**
 * A result code (0 for success) with the result it describes.
 */
public class VisionResult<T> {
    private int resultCode;

    /**
     * Generic type only, so the payload is not checked at run time.
     */
    private T result;

    public VisionResult() {
    }

    public VisionResult(int resultCode, T result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public T getResult() {
        return this.result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
