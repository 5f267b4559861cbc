/*
 * Stream message payload; the stream details sit under its data field.
 */
package com.privilin.hmcp.beans;

/**
 * <p>串流相关消息的payload</p>
 */
public class PlayStreamPayload {
    public PlayStreamPayloadData data;
}
