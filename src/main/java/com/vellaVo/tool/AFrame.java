package com.vellaVo.tool;

/**
 * Base for frames carrying format, size and data. Each subclass decides what counts as valid.
 */
public abstract class AFrame<T> {

    /**
     * frame format
     */
    public int format;

    /**
     * frame width
     */
    public int width;

    /**
     * frame height
     */
    public int height;

    /**
     * frame data
     */
    public T data;

    /**
     * 验证Frame 是否合法
     */
    public abstract boolean isValid();
}
