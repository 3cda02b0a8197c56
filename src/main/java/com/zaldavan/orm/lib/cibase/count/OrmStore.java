/*
 * Buffers counted events in memory and moves them into the table through OrmCountResolver. It also
 * reads and writes the counting settings kept by CountPerfer. addEvent and flushEvents drain the
 * shared eventMap on a new thread: they copy and remove every held event under the map's lock,
 * then insert the batch. The other methods act on the caller's thread.
 */
package com.zaldavan.orm.lib.cibase.count;

import android.content.Context;

import com.zaldavan.orm.base.utils.logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动作管理数据类
 * 
 */
public class OrmStore {
	private OrmCountResolver resolver=null;
	private CountPerfer countPerfer = null;
	/**
	 * Keyed by System.nanoTime() at insertion. The synchronized map makes single puts and removes
	 * thread-safe, but walking its key set still needs the explicit synchronized block used below.
	 */
	private Map<Long,Event> eventMap= Collections.synchronizedMap(new HashMap<Long, Event>()) ;// 缓存在内存中的event数据
	private Boolean flag=false;

	public OrmStore(Context context) {
		resolver = new OrmCountResolver(context);
		countPerfer = CountPerfer.getInstance(context);
	}

	public String getCountKey() {
		return countPerfer.getUserId();
	}

	// 查询类型为2的事件
	public List<Event> queryNormalEvents(long systemstart, long systemend, boolean desc) {
		// Type 2 here; queryEmergencyEvents runs the same query with type 1.
		return resolver.queryEvents(2,systemstart,systemend,desc);
	}

	public void setCount(int egion) {
		countPerfer.setTime1(egion);
	}

	public void setTime(long date) {
		countPerfer.setLastTime1(date);
	}

	/**
	 * 将event缓存在内存中，超过20条时在新线程中写入数据库
	 */
	public void addEvent(final Event event) {
		eventMap.put(System.nanoTime(), event);
		// The drain starts once the map holds more than 20 entries, so the 21st event triggers it.
		// Fewer events stay in memory until flushEvents runs.
		if(eventMap.size()>20){
			new Thread() {

				public void run() {
					try {

						List<Event> events = new ArrayList<Event>();
						List<Long> list= new ArrayList<Long>();
						// Holding the map's own lock blocks addEvent's puts until both loops
						// finish, so a key is only removed after the first loop has seen it.
						synchronized (eventMap) {
						for(Long key : eventMap.keySet()){
							list.add(key);
							Event event = eventMap.get(key);
							if(event!=null){
								events.add(event);
							}
						}
						for(Long key : list){
							eventMap.remove(key);
						}
						}
						// The insert runs after the lock is released, so new events can be added
						// during the table write. If the insert throws, the error is logged and
						// the removed events are not put back.
						resolver.insertEvents(events);
				
					} catch (Exception e) {
						logger.e(e);

					}
				}

			}.start();
		}
		
	}

	// 保存用户id
	public void setCountKey(String userid) {
		countPerfer.setUserId(userid);
	}

	/**
	 * Sent events leave the table.
	 */
	public void markEventsSent(List<Event> events) {
		resolver.deleteEvents(events);
	}

	public int getCount() {
		return countPerfer.getTime1();
	}

	public List<Event> queryEmergencyEvents(long systemstart, long systemend, boolean desc) {
		return resolver.queryEvents(1,systemstart,systemend,desc);
	}

	public void setCountLimit(int limit) {
		countPerfer.setTime2(limit);
	}

	public void setEndTime(long date) {
		countPerfer.setLastTime2(date);
	}

	public void setCountName(String countname) {
		countPerfer.setServerUrl(countname);
	}

	public void deleteEvents(List<Event> events) {
		// Only hands the events to the resolver's updateEventCounts; markEventsSent is the method
		// that removes rows.
		resolver.updateEventCounts(events);
	}

	public int getEventCount() {
		return countPerfer.getTime2();
	}

	public void setCountTag(String countdata) {
		countPerfer.setChannel(countdata);
	}

	public long getStartTime() {
		return countPerfer.getLastTime1();
	}

	public long getEndTime() {
		return countPerfer.getLastTime2();
	}

	public void flushEvents() {
			new Thread() {
	
				public void run() {
					try {
	
						List<Event> events = new ArrayList<Event>();
						List<Long> list= new ArrayList<Long>();
						synchronized (eventMap) {
						for(Long key : eventMap.keySet()){
							list.add(key);
							Event event = eventMap.get(key);
							if(event!=null){
								events.add(event);
							}
						}
						for(Long key : list){
							eventMap.remove(key);
						}
						}
						resolver.insertEvents(events);
				
					} catch (Exception e) {
						logger.e(e);
	
					}
				}
	
			}.start();

	}

	public void clearEvents() {
		resolver.deleteOverRetryEvents();
	}
}
