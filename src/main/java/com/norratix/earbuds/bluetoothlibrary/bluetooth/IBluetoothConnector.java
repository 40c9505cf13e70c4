package com.norratix.earbuds.bluetoothlibrary.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.norratix.earbuds.bluetoothlibrary.enums.CommandType;
import com.norratix.earbuds.bluetoothlibrary.model.Command;
import com.norratix.earbuds.bluetoothlibrary.model.Device;

import java.util.List;

/**
 * The link to the earbuds, classic (BluetoothConnector) or LE (BluetoothLeConnector). Results of
 * connecting and of queued commands are posted through EventBus.
 */
public interface IBluetoothConnector {

    void connect(Device device);

    void connectAndDisconnectCurrentOne(Device device);

    void disconnect(Device device);

    BluetoothDevice getConnectedDevice();

    /**
     * Queues one frame; its reply is posted as the event that matches type.
     */
    void setCommand(String deviceAddress, byte[] command, CommandType type);

    void setCommands(List<Command> commandList);

    /**
     * Sends one frame and waits for the earbuds' reply to it. Returns null when not connected or
     * when no reply arrives in time.
     */
    byte[] sendCommand(byte[] command);

    boolean isCommandQueueEmpty();

    void clearCommandQueue();

    boolean isMacAddressValid(String macAddress);

    boolean isHeadphoneClassicConnected(List<Device> bondedDevices);

    int getAwcsMajorVersion();

    int getAwcsMinorVersion();
}
