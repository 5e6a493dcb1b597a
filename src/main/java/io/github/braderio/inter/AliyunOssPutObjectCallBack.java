/*
 * Callback contract for an object upload, reporting progress and then success or failure, each
 * identified by the object key.
 */
package io.github.braderio.inter;

import io.github.braderio.entity.AliyunPutObjectResult;

public interface AliyunOssPutObjectCallBack {
    void onProgress(String key, long uploaded, long total);
    void onSuccess(String key, AliyunPutObjectResult result);
    void onFailure(String key, AliyunPutObjectResult result);
}
