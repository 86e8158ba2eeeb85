/*
 * Keeps a set of task data records in memory, backed by a single file written with Java object
 * serialization. Each public operation takes the one lock and calls syncFromFile, which reads the
 * file only on the first call and keeps just the records whose MD5 check passes. It then reads or
 * changes the in-memory set, and save and remove rewrite the whole file from that set. The file
 * name is worked out once per instance through ProcessUtil, from the context and the given cache
 * name. Any error while reading the file clears the file's content and starts from an empty set.
 */
package com.yy.hdpush.inner.implementation;

import android.content.Context;

import com.yy.hdpush.inner.util.ProcessUtil;
import com.yy.hdpush.inner.util.log.L;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.locks.ReentrantLock;

public class TaskDataMemoryCacheManager {
	/**
	 * Makes every public operation on this instance run one at a time. A ReentrantLock only works
	 * inside one process, so another process using the same file is not held back by it.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 *  Memory Cache File 
	 */
	private String mCacheFileName ;
	/**
	 *  Memory Cache Data Set
	 */
	private TaskDataSet memoryCacheDataSet = new TaskDataSet();
	
	/**
	 *  Flag indicate is sync finish
	 */
	private boolean isSync = false;
	
	/**
	 *  the new file name  for multi  process
	 */
	private String newFileName = null;

	/**
	 * Only stores the name; no file is touched until the first operation.
	 */
	public TaskDataMemoryCacheManager(String cacheFile) {
		mCacheFileName = cacheFile;
		L.brief("mCacheFileName = %s",mCacheFileName);
	}

	/**
	 * Save data with memory cache
	 * @param context
	 * @param data
	 * @return
	 */
	public boolean save(Context context, TaskData data ){
		long bTime = System.currentTimeMillis();
		boolean result = true;
		lock.lock();
		try {
			// This must run before any change. Otherwise, on the first call, syncToFile would
			// overwrite the stored records with a set that has not loaded them yet.
			this.syncFromFile(context);
			TaskDataSet dataSet = this.memoryCacheDataSet;
			dataSet.saveOrUpdate(data);
			L.debug(this, "save data : %s to memory cache. memory cache dataset size = %d",data.getDataId(),dataSet.size());
			// Rewrites the whole file rather than appending to it. saveStoredData logs its own
			// errors and does not rethrow them, so result can stay true even if the write did not
			// succeed.
			this.syncToFile(context,dataSet);
		} catch (Exception e) {
			L.error(this, "Failed to save data : %s Exception:%s",data.getDataId(), e);
			result = false;
		} finally {
			lock.unlock();
			L.brief("save elapsed time :%d ms", System.currentTimeMillis() - bTime);
		}
		return result;
	
	}
	
	/**
	 * get the first item data from memory cache file 
	 * @param context
	 * @return
	 */
	public TaskData getFirst(Context context){
		long bTime = System.currentTimeMillis();
		TaskData result = null;
		lock.lock();
		try {
			this.syncFromFile(context);
			TaskDataSet dataSet = this.memoryCacheDataSet;
			// On an empty set the method returns null, which is the same result as a failure
			// caught below.
			if(!dataSet.isEmpty()){
				L.debug(this, "getFirst from  memory cache. memory cache dataset size = %d",dataSet.size());
				result = dataSet.getFirst();
			}
		
		} catch (Exception e) {
			L.error(this, "Failed to getFirst data .Exception:%s", e);
		
		} finally {
			lock.unlock();
			L.brief("getFirst elapsed time :%d ms", System.currentTimeMillis() - bTime);
		}
		return result;
	}
	
	
	/**
	 * get the last item data from memory cache file 
	 * @param context
	 * @return
	 */
	public TaskData getLast(Context context){
		long bTime = System.currentTimeMillis();
		TaskData result = null;
		lock.lock();
		try {
			this.syncFromFile(context);
			TaskDataSet dataSet = this.memoryCacheDataSet;
			if(!dataSet.isEmpty()){
				L.debug(this, "getLast from  memory cache. memory cache dataset size = %d",dataSet.size());
				result = dataSet.getLast();
			}
		
		} catch (Exception e) {
			L.error(this, "Failed to getLast data .Exception:%s", e);
		
		} finally {
			lock.unlock();
			L.brief("getLast elapsed time :%d ms", System.currentTimeMillis() - bTime);
		}
		return result;
	}
		
	/**
	 * get random item data from memory cache file 
	 * @param context
	 * @return
	 */
	public TaskData getRandom(Context context){
		long bTime = System.currentTimeMillis();
		TaskData result = null;
		lock.lock();
		try {
			this.syncFromFile(context);
			TaskDataSet dataSet = this.memoryCacheDataSet;
			if(!dataSet.isEmpty()){
				L.debug(this, "getRandom from  memory cache. memory cache dataset size = %d",dataSet.size());
				result = dataSet.getRandom();
			}
		
		} catch (Exception e) {
			L.error(this, "Failed to getRandom data .Exception:%s", e);
		
		} finally {
			lock.unlock();
			L.brief("getRandom elapsed time :%d ms", System.currentTimeMillis() - bTime);
		}
		return result;
	}

	
	/**
	 * remove with memory cache 
	 * @param context
	 * @param data
	 */
	public void remove(Context context, TaskData data ){
		long bTime = System.currentTimeMillis();
		lock.lock();
		try {
			this.syncFromFile(context);
			TaskDataSet dataSet = this.memoryCacheDataSet;
			// The file is rewritten below even when the set is empty or nothing was removed.
			if(!dataSet.isEmpty()){
				boolean isRemove = dataSet.remove(data);
				L.debug(this, "remove from  memory cache [%b]. memory cache dataset size = %d",isRemove,dataSet.size());
				
			}
			this.syncToFile(context,dataSet);
		} catch (Exception e) {
			L.error(this, "Failed to remove data .Exception:%s", e);
			
		} finally {
			lock.unlock();
			L.brief("remove elapsed time :%d ms", System.currentTimeMillis() - bTime);
		}
	
	}
	
	public void storePendingCommands(Context context) {

	}
	
	/**
	 * Sync the memory cache data with the file
	 * @param context
	 */
	private void syncFromFile(Context context) {
		// The check and the load run under the caller's lock, so two threads cannot both load the
		// file.
		if (!isSync) {
			TaskDataSet ds = loadStoredData(context);
			L.debug(this, "syncFromFile dataset size = %d",ds==null?0:ds.size());
			if (ds != null) {
				// must be verify data MD5
				TaskData taskData = null;
				int failData = 0;
				int succData = 0;
				// Empties the loaded set one record at a time through removeFirst until it returns
				// null, copying the records that verify into the memory set. For example, 5 loaded
				// records with 1 bad MD5 give succ 4 and fail 1. The bad record is gone from the
				// file at the next write.
				while ((taskData = ds.removeFirst()) != null) {
					if(taskData.verifyMd5()){
						memoryCacheDataSet.saveOrUpdate(taskData);
						succData ++;
					}else{
						failData ++;
						L.warn(this, "data verify failure ,give up .data=[%s]",taskData.getContent());
					}
				}
				
				L.debug(this, "syncFromFile. succ size = [%d],fail size = [%d]", succData, failData);
			}
			
			// Set even when ds is null, so a failed load is not tried again.
			isSync = true;
		}
	}

	/**
	 * Sync the memory cache data to the file
	 * @param context
	 * @param dataSet
	 */
	private void syncToFile(Context context, TaskDataSet dataSet) {
		saveStoredData(context, dataSet);
	}

	/**
	 * Load the memory cache data in file
	 * @param context
	 * @return the TaskDataSet saved in file
	 */
	private TaskDataSet loadStoredData(Context context) {

		long bTime = System.currentTimeMillis();
		ObjectInputStream oi = null;
		RawDataSerializer storage = null;
		TaskDataSet dataSet;
		try {
			int size = 0;
			storage = this.getStorage(context);
			// If the file cannot be opened for reading, an existing file is treated as an error
			// and leads to a reset. A missing file just means first use.
			if (!storage.openForRead(context)) {
				if (storage.isExistFile(context)) {
					throw new RuntimeException(
							"Failed to open storage for read.");
				} else {
					// if loadStoredData is the first time load memory cache
					// file
					L.brief("file is not exist.");
					dataSet = new TaskDataSet();
					return dataSet;
				}
			}

			// A file that exists but holds no data gives an empty set without building an
			// ObjectInputStream.
			if (!storage.haveData()) {
				L.brief("have no data.");
				dataSet = new TaskDataSet();
				return dataSet;
			} else {
				InputStream is = storage.getInputStream();
				if (is == null) {
					throw new RuntimeException(
							"Unexpected occasion : have data but failed to get InputStream.");
				}
				L.brief("Input stream length is %d for %s", is.available(),mCacheFileName);
				oi = new ObjectInputStream(is);
				// The file holds exactly one serialized TaskDataSet, which saveStoredData writes.
				dataSet = (TaskDataSet) oi.readObject();
				size = (dataSet == null ? 0 : dataSet.size());
				L.brief("loadStoredData dataSet size = %d", size);
			}
		} catch (Exception e) {
			L.warn(this, "loadError = [%s]. drop all the file and reset",e);
			// error occurs , drop all the file content and create new instance
			if (storage != null) {
				try {
					storage.close();
					storage.openForWrite(context);
					storage.dropAll();
					storage.close();
				} catch (Exception e2) {
                    e2.printStackTrace();
				}
			}
			dataSet = new TaskDataSet();
		} finally {
			try {
				// oi is still null after the early returns and when setup fails; the empty catch
				// absorbs the exception this causes.
				oi.close();
			} catch (Exception e) {
			}

			if (storage != null)
				storage.close();

			L.brief("loadStoredData elapsed time :%d ms",System.currentTimeMillis() - bTime);
		}

		return dataSet;
	
	}

	/**
	 * save the memory cache data to the file 
	 * @param context
	 * @param dataSet
	 */
	private void saveStoredData(Context context, TaskDataSet dataSet) {
		
		long bTime = System.currentTimeMillis();
		ObjectOutputStream oos = null;
		RawDataSerializer storage = null;
		try {
			storage = this.getStorage(context);
			if (!storage.openForWrite(context)) {
				throw new RuntimeException("Failed to open storage for write.");
			}
			// Clears the old content first, so the file ends up holding only the one object that
			// is written next.
			storage.dropAll();
			oos = new ObjectOutputStream(storage.getOutputStream());
			oos.writeObject(dataSet);
			oos.flush();
			L.brief("saveStoredData dataSet size = %d",dataSet==null?0:dataSet.size());
		} catch (Exception e) {
			L.error(this, "saveStoredData exception:%s", e);
		} finally {
			
			try {
				oos.close();
			} catch (Exception e) {
			}

			if (storage != null)
				storage.close();

			L.brief("saveStoredData elapsed time :%d ms",System.currentTimeMillis() - bTime);
			
		}
	
	}
	
	/**
	 * Returns a new RawDataSerializer on every call. Only the file name is cached.
	 */
	private RawDataSerializer getStorage(Context context) {
		if(newFileName==null){
			newFileName = ProcessUtil.getFileNameBindProcess(context, mCacheFileName);
		}
		return new RawDataSerializer(newFileName);
	}
}
