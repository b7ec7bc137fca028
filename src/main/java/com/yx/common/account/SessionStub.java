/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.yx.common.account;

public class SessionStub {
}
