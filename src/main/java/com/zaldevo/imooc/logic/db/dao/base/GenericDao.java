package com.zaldevo.imooc.logic.db.dao.base;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 操作数据库的泛型接口
 *
 */
public interface GenericDao<T> {
    /**
     * 保存一个对象
     */
    boolean save(T obj);

    /**
     * 数据库中的数据的个数
     */
    int count();

    /**
     * 插入一个实体的数据
     */
    int insert(ContentValues value);

    /**
     * 这是实体的更新操作
     */
    int updateAll(List<T> list);

    /**
     * 根据where条件查询list
     */
    List<T> queryWhere(String whereClause, Map<String, String> valueMap);

    /**
     * 根据where条件查询one
     */
    T queryOne(String whereClause, Map<String, String> valueMap);

    /**
     * 使用查询条件不定长的查询方法
     */
    List<T> queryByCondition(Map<String, String> valueMap);

    /**
     * 使用查询条件不定长的查询方法
     */
    T queryOneByCondition(Map<String, String> valueMap);
    /**
     * 这是对实体的更新操作
     */
    boolean update(T t);

    /**
     * 这是实体的查询操作
     */
    List<T> queryAll();
    /**
     * 通过id查找是否存在该对象
     */
    boolean existsById(Serializable id);

    /**
     * 通过内容的更新，这个内容是通过where中的条件来进行更新
     */
    int updateWhere(Map<String, String> map, ContentValues value);

    /**
     * 通过where条件删除
     */
    int deleteWhere(Map<String, String> id);

    /**
     * 这是对实体的多项删除操作
     */
    int deleteAll(List<T> list);

    /**
     * 这是对实体的删除操作
     */
    boolean delete(T id);

    /**
     * 多项插入数据
     */
    int insertAll(List<T> list);


    /**
     * @param id 这是通过id来删除对象的
     */
    void deleteById(String id);

}
