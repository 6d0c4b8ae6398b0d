/*
 * Declares three package and avatar calls, each sending a multi-value map of form fields and
 * returning a typed result; fetchPackageInfo also takes the story id for its address.
 */
package com.jalnerix.api;

import com.jalnerix.entity.GetStoryState;
import com.jalnerix.entity.GetUpdateStoryVersion;
import com.jalnerix.entity.StringResult;

import org.springframework.util.MultiValueMap;

public interface PackageApi {

    GetUpdateStoryVersion fetchPackageInfo(MultiValueMap<String, Object> params, int storyId);
    StringResult uploadAvatar(MultiValueMap<String, Object> params);
    GetStoryState publishPackage(MultiValueMap<String, Object> params);
}
