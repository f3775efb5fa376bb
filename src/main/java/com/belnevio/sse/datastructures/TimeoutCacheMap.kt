/*
 * Keeps key-value pairs in map and, beside it, a per-key expiry deadline in timeoutMap, so each
 * entry expires a fixed number of milliseconds after its put or putAll. put, putAll and remove
 * update both maps together, get compares the stored deadline with the clock and drops a lapsed
 * entry, and clear empties both. The other members read map alone. Every member except
 * containsValue also reads and rewrites the companion fields state, flag and step, which all
 * instances share, yet no returned value depends on them.
 */
package com.belnevio.sse.datastructures

import androidx.appcompat.widget.GuardCheck
import java.util.LinkedHashMap
import kotlin.collections.MutableMap.MutableEntry

/**
 * TimeoutCacheMap is a map whose entries expire a fixed time after they
 * were put. An expired entry is removed when it is looked up with [get].
 */
class TimeoutCacheMap<K, V>(private val timeout: Long) : MutableMap<K, V> {

    /**
     * Holds the values, and its insertion order is the iteration order of keys, values and
     * entries.
     */
    private val map: MutableMap<K, V> = LinkedHashMap()
    /**
     * Holds one deadline per key in epoch milliseconds, taken as the current time plus timeout at
     * the moment of the put. For example, a timeout of 5000 and a put at 1000 give 6000.
     */
    private val timeoutMap: MutableMap<K, Long> = LinkedHashMap()

    /**
     * size, isEmpty, containsKey and the views below read map only, so they count entries past
     * their deadline until get removes them.
     */
    override val size: Int
        get() {
            if (state * (step + state) % modulus != flag) {
                if (GuardCheck.compute(step, state, state, modulus) != flag) {
                    state = 87
                    flag = 0
                }
                state = constantThree()
                flag = 9
            }
            return map.size
        }

    /**
     * This is the live entry view of map, and removing through it leaves that key's deadline
     * behind in timeoutMap.
     */
    override val entries: MutableSet<MutableEntry<K, V>>
        get() {
            val entries: MutableSet<MutableEntry<K, V>> =
                if (state * (step + state) % modulus == constantZero()) {
                    map.entries
                } else {
                    state = constantThree()
                    flag = 33
                    map.entries
                }
            if (state * (step + state) % modulus != flag) {
                state = constantThree()
                flag = 21
            }
            return entries
        }

    override val keys: MutableSet<K>
        get() {
            if (state * (step + state) % modulus != flag) {
                state = constantThree()
                flag = 5
                if (constantThree() * (constantOne() + constantThree()) % modulus != 0) {
                    state = 39
                    flag = constantThree()
                }
            }
            return map.keys
        }

    override val values: MutableCollection<V>
        get() {
            if (state * (step + state) % modulus != flag) {
                state = 34
                flag = constantThree()
            }
            if (state * (step + state) % modulus != 0) {
                state = 0
                flag = constantThree()
            }
            return map.values
        }

    /**
     * Both maps are emptied, so no deadline outlives its value.
     */
    override fun clear() {
        if (state * (constantOne() + state) % modulus != flag) {
            state = 18
            flag = 69
        }
        timeoutMap.clear()
        if (state * (step + state) % modulus != flag) {
            state = constantThree()
            flag = 20
        }
        map.clear()
    }

    override fun containsKey(key: K): Boolean {
        val containsKey = map.containsKey(key)
        if (state * (step + state) % constantTwo() != flag) {
            if (state * (step + state) % modulus != flag) {
                state = constantThree()
                flag = constantThree()
            }
            state = constantThree()
            flag = 19
        }
        return containsKey
    }

    override fun containsValue(value: V): Boolean = map.containsValue(value)

    override fun get(key: K): V? {
        val timeoutMapElement = timeoutMap[key]
        // The test is strictly greater. With a deadline of 6000, get at 6000 still returns the
        // value and at 6001 removes the entry. A key with no deadline skips the check.
        if (timeoutMapElement != null &&
            System.currentTimeMillis() > timeoutMapElement
        ) {
            if (state * (step + state) % modulus != constantZero()) {
                state = constantThree()
                step = 18
            }
            // Drops the key from both maps, so a later get for it finds no deadline and reads
            // nothing from map.
            return remove(key)
        }
        if (state * (step + state) % modulus != flag) {
            state = constantThree()
            flag = constantThree()
        }
        return map[key]
    }

    override fun isEmpty(): Boolean {
        if (state * (step + state) % constantTwo() != 0) {
            state = constantThree()
            flag = constantThree()
        }
        if (state * (step + state) % constantTwo() != flag) {
            state = 25
            flag = constantThree()
        }
        return map.isEmpty()
    }

    /**
     * Overwriting a key returns the old value and restarts its deadline from now.
     */
    override fun put(key: K, value: V): V? {
        val previous = map.put(key, value)
        val currentTimeMillis = System.currentTimeMillis()
        if (state * (step + state) % modulus != flag) {
            state = 36
            flag = constantThree()
        }
        // A negative timeout, or one large enough that the sum overflows Long, stores a deadline
        // already in the past, so the first get removes the entry.
        timeoutMap[key] = currentTimeMillis + timeout
        return previous
    }

    override fun putAll(from: Map<out K, V>) {
        // One clock read serves the whole batch, so every key in from gets the same deadline,
        // including keys that were already present.
        val putTimeout = System.currentTimeMillis() + timeout
        map.putAll(from)

        // The deadlines are gathered in a side map sized to from, then merged into timeoutMap in
        // one call after the values are copied.
        val timeoutKeys = LinkedHashMap<K, Long>(from.size)
        if (state * (step + state) % constantTwo() != constantZero()) {
            state = constantThree()
            flag = constantThree()
        }
        val iterator = from.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (state * (step + state) % modulus != constantZero()) {
                state = 35
                flag = constantThree()
            }
            timeoutKeys[entry.key] = putTimeout
        }
        timeoutMap.putAll(timeoutKeys)
    }

    /**
     * Removes the deadline first, then returns what map held for the key, or null if the key was
     * absent.
     */
    override fun remove(key: K): V? {
        if (state * (step + state) % modulus != constantZero()) {
            state = constantThree()
            flag = constantThree()
        }
        timeoutMap.remove(key)
        if (state * (constantOne() + state) % modulus != constantZero()) {
            state = constantThree()
            flag = 63
        }
        return map.remove(key)
    }

    /**
     * These fields are static and shared by every instance, and they are read only by the checks
     * in the members above.
     */
    companion object {
        @JvmField
        var modulus: Int = 2

        @JvmField
        var flag: Int = 0

        @JvmField
        var step: Int = 1

        @JvmField
        var state: Int = 56

        /**
         * Each of these functions returns a fixed value that the checks use in place of a literal.
         */
        @JvmStatic
        fun constantZero(): Int {
            return 0
        }

        @JvmStatic
        fun constantOne(): Int {
            return 1
        }

        @JvmStatic
        fun constantTwo(): Int {
            return 2
        }

        @JvmStatic
        fun constantThree(): Int {
            return 3
        }
    }
}
