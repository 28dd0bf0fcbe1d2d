/*
 * Checks the two DAOs against the database. Locker apps are added, kept unique and removed by
 * package name. A security problem stored twice is read back once with its fields and then
 * removed.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.n2.model.dao.LockerAppDao;
import bark.cleaner.n2.model.dao.SecurityProblemDao;

/** Rows stored through the app's DAOs, in the database ApplicationEx opens. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Test
    public void rowsAreStoredFoundAndDeletedByTheirKey() throws Exception {
        LockerAppDao.addLockerApp("com.example.chat");
        Jobs.waitFor(() -> LockerAppDao.getLockerAppList().size() == 1);
        // added again one after the other: still one row
        LockerAppDao.addLockerApp("com.example.chat");
        // The pause gives the repeated add time to land before the next one, so a duplicate row
        // would show in the counts that follow.
        Thread.sleep(300);
        LockerAppDao.addLockerApp("com.example.bank");
        Jobs.waitFor(() -> LockerAppDao.getLockerAppList().size() == 2);
        LockerAppDao.removeLockerApp("com.example.chat");
        Jobs.waitFor(() -> LockerAppDao.getLockerAppList().size() == 1);
        assertEquals("com.example.bank", LockerAppDao.getLockerAppList().get(0));

        SecurityProblemInfo problem = new SecurityProblemInfo();
        problem.packageName = "com.example.bad";
        problem.virusName = "Test.Malware";
        problem.subType = 5;
        SecurityProblemDao.addProblemInfo(problem, true);
        // Adding the same problem twice shows that a second add for one package does not make a
        // second unhandled row.
        SecurityProblemDao.addProblemInfo(problem, true);
        List<SecurityProblemInfo> stored = SecurityProblemDao.getUnHandleProblem();
        assertEquals(1, stored.size());
        assertEquals("Test.Malware", stored.get(0).virusName);
        assertEquals(5, stored.get(0).subType);
        SecurityProblemDao.removeProblemInfo(problem, true);
        assertTrue(SecurityProblemDao.getUnHandleProblem().isEmpty());
    }
}
