package com.evvavik.alqalam.data.api;

/**
 * Base of the RoboSpice request wrappers (news, content).
 */
public class RequestsWrapper {

    /**
     * Cache key of the content requests.
     */
    public static final String CACHE_NAME = "content";
}
