package com.torlezo.network.request;

/** The same fields as AddPassengerRequest; a class of its own for its ServiceMethod. */
public class UpdatePassengerRequest extends AddPassengerRequest {
}
