package com.zendeto.androidlelibrary.model;

import com.zendeto.configuration.Commands;

/**
 * One decoded row of a command response. Lists of these are stored as JSON command results, so
 * the field names are the JSON keys.
 */
public class CommandDataModel {
    public String Title;
    public String Data;
    /**
     * 1 means success.
     */
    public int StatusId;
    public Commands Command;
}
