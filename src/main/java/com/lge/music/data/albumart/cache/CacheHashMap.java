/*
 * A HashMap that remembers the order keys were put and evicts the oldest entries once a limit is
 * passed. The limit counts either entries or the total of sizes reported by a GetSizeInterface.
 * put queues the key, updates the running size and then calls checkQueueSize, which polls keys
 * from the head of the queue and removes them through remove so the running size stays in step.
 * Sizes are only tracked when a GetSizeInterface was given, so a size limit without one never
 * evicts.
 */
package com.lge.music.data.albumart.cache;

import com.lge.music.util.ELog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class CacheHashMap<K, V> extends HashMap<K, V>{
    /**
     * Selects how mLimitValue is read: as a total of reported sizes (SIZE) or as an entry count
     * (NUM).
     */
    public static final int HM_LIMIT_TYPE_SIZE     = 0;
    public static final int HM_LIMIT_TYPE_NUM      = 1;
    
    /**
     * Count limit used by the no-argument constructor and by any constructor that does not set a
     * limit.
     */
    public static final int DEFAULT_LIMIT_NUM     = 150;
    
    private int mLimitType;
    private int mLimitValue;
    
    private GetSizeInterface mGetSizeIF;
    
    private int mAccumulatedMemorySize;// used only if HM_LIMIT_TYPE_SIZE is selected

    /**
     * Keys in put order, oldest at the head; eviction always polls from the head.
     */
    private Queue mHashQueue;
    
    {
        mLimitType = HM_LIMIT_TYPE_NUM;
        mLimitValue= DEFAULT_LIMIT_NUM;
        
        mHashQueue = null;
    }

    /**
     * Keeps the initializer's defaults, a count limit of 150 entries, with no size tracking.
     */
    public CacheHashMap() {
        ELog.d("=========");
        mHashQueue = new LinkedList();
    }
    
    public CacheHashMap(int hm_limit_type, int hm_limit_value) {
        ELog.d("=========");
        mLimitType = hm_limit_type;
        mLimitValue = hm_limit_value;
        mHashQueue = new LinkedList();
    }
    
    public CacheHashMap(int hm_limit_type, int hm_limit_value, GetSizeInterface getSizeInterface) {
        ELog.d("=========");
        mLimitType = hm_limit_type;
        mLimitValue = hm_limit_value;
        mGetSizeIF = getSizeInterface;
        mHashQueue = new LinkedList();
    }

    @Override
    public void clear() {
        ELog.d("=========");
        mHashQueue.clear();
        mAccumulatedMemorySize = 0;
        super.clear();
    }

    @Override
    public V get(Object key) {
        return super.get(key);
    }

    @Override
    public V put(K key, V value) {
        // The key is queued before the map changes, so the new entry already counts when
        // checkQueueSize runs below.
        mHashQueue.offer(key);
        V v = super.put(key, value);

        if (mGetSizeIF != null) {
            // Replacing a key subtracts the old value's size before adding the new one's.
            if (v != null) {
                mAccumulatedMemorySize -= mGetSizeIF.getSize(v);
            }
            int usedSize = mGetSizeIF.getSize(value);
            mAccumulatedMemorySize += usedSize;
            ELog.d("========= mAccumulatedMemorySize : " + mAccumulatedMemorySize + "("+usedSize+")");
        }

        // Runs after the size update, so in size mode the new value's size is included when
        // deciding whether to evict.
        checkQueueSize();
        return v;
    }

    @Override
    public V remove(Object key) {
        ELog.d("=========");
        mHashQueue.remove(key);

        if (mGetSizeIF != null) {
            // The value is read before super.remove so its size can still be subtracted from the
            // running total.
            V value = super.get(key);
            int usedSize = mGetSizeIF.getSize(value);
            mAccumulatedMemorySize -= usedSize;
            ELog.d("========= mAccumulatedMemorySize : " + mAccumulatedMemorySize+ "("+usedSize+")");
        }

        return super.remove(key);
    }

    @Override
    public int size() {
        return super.size();
    }
    
    /**
     * Returns the previous limit; lowering it evicts oldest entries at once, through
     * checkQueueSize.
     */
    public int setLimitValue(int value) {
        int oldLimitValue = mLimitValue;
        mLimitValue = value;
        checkQueueSize();
        return oldLimitValue;
    }
    
    public int getLimitValue() {
        return mLimitValue;
    }

    private void checkQueueSize() {
        if (mLimitType == HM_LIMIT_TYPE_NUM) {
            Object obj;
            ELog.d("========= mHashQueue.size() : " + mHashQueue.size());
            if (mLimitValue < mHashQueue.size()) {
                
                // Example: limit 150 with 152 queued keys gives removeCount 2, so the two oldest
                // keys are polled and removed.
                int removeCount = mHashQueue.size() - mLimitValue;
                for (int i = 0; i < removeCount; i++) {
                    
                    obj = mHashQueue.poll();    // remove and return the head of the queue
                    remove(obj);
                }
            }
        } else if (mLimitType == HM_LIMIT_TYPE_SIZE) {
            // Eviction starts only when the running size has reached the limit, and stops as soon
            // as it falls below it.
            if (mAccumulatedMemorySize < mLimitValue) {
                return;
            }

            if (mGetSizeIF == null) {
                return;
            }

            Object obj;
            V value;
            int removeCount = mHashQueue.size();
            // The loop is bounded by the queue length at its start, so it ends even if the total
            // can never drop below the limit.
            for (int i = 0; i < removeCount; i++) {
                obj = mHashQueue.poll(); // remove and return the head of the queue
                value = get(obj);
                remove(obj);
                if (mAccumulatedMemorySize < mLimitValue)
                    break;
            }
        }
    }
    
    /**
     * Caller-supplied measure of one value; its units must match the limit value passed for
     * HM_LIMIT_TYPE_SIZE.
     */
    public interface GetSizeInterface {
        public int getSize(Object object);
    }
}
