package com.torlezo.network.request;

/** The same fields as ExternalLoginRequest; a class of its own for its ServiceMethod. */
public class ExternalUserIsExistRequest extends ExternalLoginRequest {
}
