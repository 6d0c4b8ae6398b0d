package com.jalnerix.api;

import com.jalnerix.entity.GetStoryState;
import com.jalnerix.entity.GetUpdateStoryVersion;
import com.jalnerix.entity.StringResult;

/**
 * Every call takes the same map type as its request parameters.
 */
public interface PackageApi {

    GetUpdateStoryVersion fetchPackageInfo(org.c.d.g<String, Object> params, int storyId);
    StringResult uploadAvatar(org.c.d.g<String, Object> params);
    GetStoryState publishPackage(org.c.d.g<String, Object> params);
}
