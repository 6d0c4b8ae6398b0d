/*
 * Holds a single long, InfoVersion, and no other state.
 */
package com.jalnerix.entity;

/**
 * @desc 更新作品版本()
 */
public class UpdateStoryVersionResult {
    public long InfoVersion;

}
