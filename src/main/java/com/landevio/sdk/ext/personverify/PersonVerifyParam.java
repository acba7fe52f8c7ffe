/*
 * Empty class declaring no fields or methods.
 */
package com.landevio.sdk.ext.personverify;

public class PersonVerifyParam {

}
