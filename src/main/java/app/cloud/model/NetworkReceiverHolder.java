/*
 * Holds a single NetworkChangeReceiver reference for other code to set and read, with no logic of
 * its own.
 */
package app.cloud.model;

import com.valtetor.cloud.game.receiver.NetworkChangeReceiver;

import app.cloud.core.base.BaseModel;

/**
 * 网络变换receiver
 */
public class NetworkReceiverHolder implements BaseModel {

    public NetworkChangeReceiver networkReceiver;
}
