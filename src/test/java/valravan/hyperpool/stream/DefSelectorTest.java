/*
 * Sets up a DefSelector with two lines, slow and free. It adds a Priorities list with a client
 * total of 4, whose one Priority sends text/ types to item 0 at client 1. The test checks the list
 * and def notifications and the index chosen for a type. It then writes bytes on each line and
 * times them, showing the first line throttled while the second runs free.
 */
package valravan.hyperpool.stream;

import static org.junit.Assert.*;
import static valravan.hyperpool.stream.ChainTest.listen;
import static valravan.hyperpool.stream.ChainTest.waitFor;

import java.util.List;

import javax.management.Notification;

import org.junit.Test;

import valravan.hyperpool.Line;

public class DefSelectorTest {
	@Test(timeout = 20000)
	public void throttlesPerLineAndNotifies() throws Exception {
		DefSelector selector = new DefSelector();
		selector.getGroup().getObjects().add(new Line("slow", null));
		selector.getGroup().getObjects().add(new Line("free", null));
		List<Notification> ns = listen(selector);
		Priorities list = new Priorities();
		list.setClient(4);
		Priority slow = new Priority();
		slow.setClient(1);
		slow.add("text/");
		list.add(slow);
		selector.setList(list);
		assertEquals("list", ns.get(0).getType());
		// The list holds the text/ priority plus one more item, so its size is 2.
		assertEquals(2, selector.getList().size());
		assertEquals(0, selector.getIndex("text/"));
		selector.setAttribute("def", 1);
		assertEquals(1, selector.getDef());
		// Once def is 1, image/, which matches no priority, maps to index 1.
		assertEquals(1, selector.getIndex("image/"));
		// init replays the state: notifications 2 and 3 carry def with 1 and then list, four in
		// total.
		selector.setAttribute("init", 7L, null);
		assertEquals("def", ns.get(2).getType());
		assertEquals(1, ns.get(2).getUserData());
		assertEquals("list", ns.get(3).getType());
		assertEquals(4, ns.size());

		selector.start();
		try {
			long time = System.nanoTime();
			for (int i = 0; i < 100 * 1024; i++)
				selector.clientwrite(1);
			long free = System.nanoTime() - time;
			time = System.nanoTime();
			for (int i = 0; i < 6 * 1024; i++)
				selector.clientwrite(0);
			// 6 KiB at 4 KiB/s take longer than 100 KiB on the free line
			assertTrue(System.nanoTime() - time > free);
			// a measured second in which the free line sent nothing
			waitFor(() -> selector.getItems().get(0).clientLimit == 4);
			// The free line stays at UNLIMIT, and item 0 reports a limit of 4 with client 1.
			List<PriorityItem> items = selector.getItems();
			assertEquals(2, items.size());
			assertEquals(ISpeedService.UNLIMIT, items.get(1).clientLimit, 0);
			assertEquals(4, items.get(0).clientLimit, 0.01);
			assertEquals(1, items.get(0).client);
		} finally {
			selector.stop();
		}
	}
}
