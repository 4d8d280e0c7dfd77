/*
 * Single global last-in, first-out stack of API request tasks, shared through a static field.
 */
package com.evrara.apmservices.configuration;

import com.evrara.apmservices.net.ApiRequestTask;

import java.util.Stack;

public class RequestStack {

    public static final Stack<ApiRequestTask> requests = new Stack<ApiRequestTask>();

}
