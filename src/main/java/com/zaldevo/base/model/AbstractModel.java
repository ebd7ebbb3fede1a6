package com.zaldevo.base.model;

import java.io.Serializable;

/**
 * 接口结果中附带数据的基类
 */
public abstract class AbstractModel implements Serializable {
}
