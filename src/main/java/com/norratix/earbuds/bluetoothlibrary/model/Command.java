package com.norratix.earbuds.bluetoothlibrary.model;

import com.norratix.earbuds.bluetoothlibrary.enums.CommandType;

/**
 * One queued command: the device address it is meant for, the frame to send and its type, which
 * decides what the reply becomes.
 */
public class Command {
    private final String deviceAddress;
    private final byte[] command;
    private final CommandType commandType;

    public Command(String deviceAddress, byte[] command, CommandType commandType) {
        this.deviceAddress = deviceAddress;
        this.command = command;
        this.commandType = commandType;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public byte[] getCommand() {
        return command;
    }

    public CommandType getCommandType() {
        return commandType;
    }
}
