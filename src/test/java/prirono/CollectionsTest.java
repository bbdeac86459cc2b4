package prirono;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The collections the program's parts rest on: the hash map's iterator, the linked list, the timed
 * cache of the log's spam filter, the indexed heap and the byte ring of the socket writes.
 */
class CollectionsTest {

    @Nested
    class HashMapIteration {
        @Test
        void everyKeyComesBackAsItWasPut() {
            ObjectHashMap map = new ObjectHashMap();
            map.put(null, "null key");
            map.put(Integer.valueOf(0), "bucket 0, so returned first");
            // Iteration starts at bucket 0, so the key 0 comes before the null key.
            EntryIterator keys = map.getRoot();
            assertEquals(Integer.valueOf(0), keys.next());
            // This null is the null key itself, not an end marker; only hasNext tells the end.
            assertNull(keys.next());
            assertFalse(keys.hasNext());
        }
    }

    @Nested
    class LinkedList {
        @Test
        void addingAListToItselfDoublesIt() {
            LinkedObjectList list = new LinkedObjectList();
            list.add("a");
            list.add("b");
            // The timeout catches an addAll that keeps reading the nodes it appends and never
            // ends.
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> list.addAll(list));
            assertEquals("{a,b,a,b}", list.toString());
        }
    }

    @Nested
    class Cache {
        @Test
        void aSweepDropsEveryExpiredEntry() throws InterruptedException {
            TimedCache cache = new TimedCache(10, true);
            cache.put("a", "1");
            cache.put("b", "2");
            cache.put("c", "3");
            Thread.sleep(50);
            // All three entries must be gone, not just the first one a sweep reaches.
            assertEquals(0, cache.size());
        }
    }

    @Nested
    class Heap {
        @Test
        void buildReturnsTheNodesInTheKeysOrder() {
            // The comparator would sort "a" first; build must keep each node at its key's input
            // index.
            HeapNode[] nodes = new IndexedHeap(Comparators.caseInsensitiveComparator)
                    .build(new Object[] { "c", "b", "a" }, new Object[] { "3", "2", "1" });
            assertEquals("c", nodes[0].getKey());
            assertEquals("b", nodes[1].getKey());
            assertEquals("a", nodes[2].getKey());
        }
    }

    @Nested
    class Ring {
        @Test
        void aRingAroundAnEmptyArrayGrowsOnTheFirstWrite() {
            // With capacity 0, the first write must grow the array rather than wait for free
            // space.
            RingBuffer ring = new RingBuffer(new byte[0], 0, 0);
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ring.writeOne(7));
            assertEquals(1, ring.available());
            assertEquals(7, ring.array()[ring.readIndex()]);
        }
    }
}
