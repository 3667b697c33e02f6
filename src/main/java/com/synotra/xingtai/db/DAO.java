/*
 * Generic persistence contract for entity type T: insert, update, delete by id, list all, check or
 * create a table, run raw SQL, and supply an instance.
 */
package com.synotra.xingtai.db;

import java.io.Serializable;
import java.util.List;

public interface DAO<T> {

	public long insert(T entity);
	public int update(T entity);
	public int delete(Serializable id);
	public List<T> findAll();
	public boolean tabbleIsExist(String tabName);
    public void createTable(String tableName);
    public void exeC(String sql);
    public T getInstance();
	
}
