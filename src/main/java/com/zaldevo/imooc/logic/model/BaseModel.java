package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * Marker for models handed to ConfigStore.ConfigListener (a stored user).
 */
public interface BaseModel extends Serializable {
}
