/*
 * Remote contract, a java.rmi.Remote, for the cloud service the clients talk to. It groups
 * expression evaluation, Env storage keyed by group and key, row and field-level data storage,
 * shared and local caches, storage of files by DFS path, and Task messages by subject. Every
 * operation declares Throwable, so callers must handle any kind of failure. The single-item get
 * and del forms take the same keys as their set forms, up to four strings (group, key, field,
 * subKey).
 */
package com.vellelia.myerp.soa;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.soa.ed.Task;

import java.io.InputStream;
import java.rmi.Remote;
import java.util.List;
import java.util.Map;

/**
 * 输出类的接口设计
 */
public interface ICloudProvider extends Remote {
	/**
	 * 表达式的在线求值
	 * 
	 * @param exps
	 * @param params
	 * @return
	 * @throws Throwable
	 */
	public Object evaluateExp(String exps, Map<String, Object> params) throws Throwable;

	public void setEnv(String group, String key, Env env) throws Throwable;

	public Env getEnv(String group, String key) throws Throwable;

	public Env delEnv(String group, String key) throws Throwable;

	public void setOneRow(String tabName, String rowKey, Map aMap) throws Throwable;

	public Object getOneRow(String tabName, String rowKey) throws Throwable;

	public Object delOneRow(String tabName, String rowKey) throws Throwable;

	public void setData(String group, String key, String field, String subKey, Object data) throws Throwable;

	public Object getData(String group, String key, String field, String subKey) throws Throwable;

	public Object delData(String group, String key, String field, String subKey) throws Throwable;

	/**
	 * The batch forms differ in shape: the set form takes a three-level map of byte arrays, while
	 * the get form takes a map of string-array queries.
	 */
	public void setData(String group, Map<String, Map<String, Map<String, byte[]>>> data) throws Throwable;

	public Map<?, ?> getData(String group, Map<String, Map<String, String[]>> query) throws Throwable;

	/**
	 * These list forms take arrays of row keys, fields and query strings and return a list.
	 */
	public List<Object> getData(String group, String[] rowKeys, String[] fields, String[] qrys) throws Throwable;

	public List<Object> delData(String group, String[] rowKeys, String[] fields, String[] qrys) throws Throwable;

	/**
	 * Condition operators are passed as Objects alongside the condition keys.
	 */
	public List<String> findRowKey(String group, String[] fields, String[] condKeys, Object[] condOperators)
			throws Throwable;

	public void setCache(String key, Object obj) throws Throwable;

	public Object getCache(String key) throws Throwable;

	public Object delCache(String key) throws Throwable;

	/**
	 * Local-cache entries are addressed by group and key, unlike the single-key shared cache;
	 * isKeyInLocalCache tests for presence without returning the value.
	 */
	public void setLocalCache(String group, String key, Object obj) throws Throwable;

	public Object getLocalCache(String group, String key) throws Throwable;

	public Object delLocalCache(String group, String key) throws Throwable;

	public boolean isKeyInLocalCache(String group, String key) throws Throwable;

	/**
	 * 以 byte数据的方式存储文件
	 * 
	 * @param env
	 * @param dfsPath
	 * @param bytes
	 * @throws Throwable
	 */
	public void saveFile(Env env, String dfsPath, byte[] bytes) throws Throwable;

	/**
	 * 以 byte数据的方式读取文件
	 * 
	 * @param env
	 * @param dfsPath
	 * @return
	 * @throws Throwable
	 */
	public byte[] loadFile(Env env, String dfsPath) throws Throwable;

	/**
	 * Takes only a stream, with no Env, path or size, unlike ICloudRequest.saveLargeFile.
	 */
	public void saveLargeFile(InputStream input) throws Throwable;

	public byte[] delFile(Env env, String dfsPath) throws Throwable;

	public void copyFile(Env env, String srcDfsPath, String destDfsPath) throws Throwable;

	public byte[] getFilenameList(Env env, String dfsPath) throws Throwable;

	/**
	 * 设置消息
	 * 
	 * @param env
	 * @param subject
	 * @param msg
	 * @throws Throwable
	 */
	public void setMessage4SameSubject(Env env, String subject, List<Task> msg) throws Throwable;

	/**
	 * Single-Task counterpart of setMessage4SameSubject, which posts a list under one subject.
	 */
	public void setMessage(Env env, String subject, Task msg) throws Throwable;

	/**
	 * 获取消息
	 * 
	 * @param env
	 * @param subject
	 * @return
	 * @throws Throwable
	 */
	@Deprecated
	public Task getMessage(Env env, String subject) throws Throwable;

	/**
	 * 拉取消息并删除
	 * 
	 * @param env
	 * @param subject
	 * @return
	 * @throws Throwable
	 */
	@Deprecated
	public Task delMessage(Env env, String subject) throws Throwable;

}
