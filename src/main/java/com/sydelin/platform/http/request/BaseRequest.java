package com.sydelin.platform.http.request;

import java.io.Serializable;

/**
 * Base of the platform's request bodies: each subclass holds its fields as they are sent.
 */
public class BaseRequest implements Serializable {
}
