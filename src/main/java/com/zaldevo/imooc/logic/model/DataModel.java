package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

/**
 * Parsed server model that ConfigStore.saveUserInfo can store; UserInfo extends it.
 */
public abstract class DataModel extends Filter implements BaseModel {
}
