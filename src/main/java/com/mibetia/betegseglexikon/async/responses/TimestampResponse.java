/*
 * Carries the fetched last update time: 0 when the field is absent or on error.
 */
package com.mibetia.betegseglexikon.async.responses;

public class TimestampResponse extends BaseResponse {

    public long timestamp;

}
