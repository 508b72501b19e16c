package com.brivaza.bfsdk.clientapi.response;

/**
 * Supertype of every parsed API reply.
 */
public class BaseResponse {
}
