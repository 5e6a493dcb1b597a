package io.github.braderio.entity;

/**
 * The result of putting an object to Aliyun OSS, handed on by AliyunOssPutObjectCallBack.
 */
public class AliyunPutObjectResult {
}
