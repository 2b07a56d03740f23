/*
 * Runs scheduled report jobs end to end. Each test writes templates and settings into a fresh
 * TestEnv, writes one Quartz task that fires once, starts the platform on a free port and polls
 * the captured log for a marker. It then stops the platform and checks the exported files, mail
 * files, the fr_message table or the log. task builds the job and trigger XML, run drives the
 * write, start, wait and stop cycle, and list gives sorted file names for comparing folders.
 */
package com.fr.fs.schedule.job;

import com.fr.fs.Start;
import com.fr.fs.TestEnv;
import com.fr.fs.control.dao.DAOHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The scheduled jobs, run by Quartz from the env's tasks.xml as the start sets it up.
 */
public class ReportletJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds one job plus a simple trigger with repeat-count 0, which fires once. data holds
     * alternating keys and values, which go into the XML without escaping; an odd count makes
     * data[i + 1] throw ArrayIndexOutOfBoundsException. jobClass is a simple name inside
     * com.fr.fs.schedule.job.
     */
    private static String task(String name, String jobClass, String... data) {
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < data.length; i += 2) {
            entries.append("<entry><key>").append(data[i]).append("</key><value>").append(data[i + 1]).append("</value></entry>");
        }
        return "<job><name>" + name + "</name><job-class>com.fr.fs.schedule.job." + jobClass + "</job-class><job-data-map>"
                + entries + "</job-data-map></job><trigger><simple><name>" + name + "-now</name><job-name>" + name
                + "</job-name><repeat-count>0</repeat-count><repeat-interval>0</repeat-interval></simple></trigger>";
    }

    /**
     * Starts the platform on the env with one task, waits until the log shows the marker, and stops.
     */
    private List<String> run(TestEnv env, String task, String marker) throws Exception {
        env.write("tasks.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><job-scheduling-data "
                + "xmlns=\"http://www.quartz-scheduler.org/xml/JobSchedulingData\" version=\"2.0\"><schedule>" + task
                + "</schedule></job-scheduling-data>");
        // Capturing starts before the platform starts, so nothing the job logs early is missed.
        List<String> log = TestEnv.captureLog();
        int port;
        // Binding port 0 picks a free port, which is released before Start binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Start start = new Start(env.dir.getPath(), port);
        // Polls every 100 ms for at most 300 tries, about 30 seconds. A timeout ends silently, so
        // a missing marker only shows as failed assertions afterwards.
        for (int i = 0; i < 300 && log.stream().noneMatch(m -> m.contains(marker)); i++) {
            Thread.sleep(100);
        }
        start.stop();
        return log;
    }

    private static List<String> list(File dir) {
        List<String> names = new ArrayList<String>();
        // listFiles gives null for a missing folder, which then throws NullPointerException here.
        // Sorting makes the comparison independent of file system order.
        for (File file : dir.listFiles()) {
            names.add(file.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void viewJobExportsMailsAndPushesPerUser() throws Exception {
        TestEnv env = new TestEnv(tmp.getRoot());
        env.write("reportlets/demo/sales.cpt", "Sales of ${area} in ${year} for ${fr_username}\n");
        env.write("config.properties", "mail.alice=alice@example.com\nmail.bob=bob@example.com\nmail.carol=carol@example.com\n");
        // The area parameter has two values and two formats are asked for, so four exports are
        // expected, numbered 0 and 1 by area value. Each of the two listed users also gets
        // personal copies and a mail.
        run(env, task("sales", "ViewReportletJob", "reportletPath", "demo/sales.cpt", "parameters", "area=east,west;year=2026",
                "formats", "pdf,cpr", "usernames", "alice,bob", "createCPRByUsername", "true", "sendEmailByUsername", "true",
                "mailAddresses", "alice@example.com,bob@example.com", "pushContent", "Sales of ${area}"), "has finished");

        File[] runs = new File(tmp.getRoot(), "schedule/sales").listFiles();
        // Exactly one run folder is expected under schedule/ followed by the task name.
        assertEquals(1, runs.length);
        File dir = runs[0];
        assertEquals(Arrays.asList("alice", "bob", "sales_area_0.cpr", "sales_area_0.pdf", "sales_area_1.cpr", "sales_area_1.pdf",
                "savedinfo.xml", "usercpr.xml"), list(dir));
        assertEquals(Arrays.asList("sales_area_0.cpr", "sales_area_0.pdf", "sales_area_1.cpr", "sales_area_1.pdf"), list(new File(dir, "bob")));
        // Index 1 is the second area value, west, and fr_username resolves to the user whose
        // folder holds the file.
        assertEquals("Sales of west in 2026 for bob", new String(Files.readAllBytes(new File(dir, "bob/sales_area_1.pdf").toPath()), "UTF-8"));
        String userCpr = new String(Files.readAllBytes(new File(dir, "usercpr.xml").toPath()), "UTF-8");
        assertTrue(userCpr.contains("<User name=\"alice\" path=\"" + new File(dir, "alice/sales_area_1.pdf").getAbsolutePath() + "\"/>"));
        // area is saved as an array parameter because it was given two values.
        assertTrue(new String(Files.readAllBytes(new File(dir, "savedinfo.xml").toPath()), "UTF-8").contains("<ArrayParameter name=\"area\"/>"));

        List<String> mails = new ArrayList<String>();
        // Mails end up as files under mail/ in the env. Their contents are sorted because
        // listFiles gives no fixed order.
        for (File mail : new File(tmp.getRoot(), "mail").listFiles()) {
            mails.add(new String(Files.readAllBytes(mail.toPath()), "UTF-8"));
        }
        Collections.sort(mails);
        // Only the pdf exports are expected as attachments, not the cpr files.
        assertEquals(Arrays.asList("to: alice@example.com\nattachments: sales_area_0.pdf sales_area_1.pdf\n",
                "to: bob@example.com\nattachments: sales_area_0.pdf sales_area_1.pdf\n"), mails);
        // Each user's push message has area resolved to west, the second value.
        assertEquals(Arrays.asList("alice: Sales of west", "bob: Sales of west"), DAOHelper.query(
                "SELECT username, content FROM fr_message ORDER BY username", rs -> rs.getString(1) + ": " + rs.getString(2)));
    }

    @Test
    public void writeJobSubmitsEachRecord() throws Exception {
        TestEnv env = new TestEnv(tmp.getRoot());
        // The expected output has one line per area value, east and then west. Both pass the
        // condition because neither is north.
        env.write("reportlets/entry.cpt", "submit=submitted${year}.txt\n${area};${year}\n");
        run(env, task("entry", "WriteReportletJob", "reportletPath", "entry.cpt", "parameters", "area=east,west;year=2026",
                "condition", "${area} != north"), "WriteJob complete");
        assertEquals(Arrays.asList("east;2026", "west;2026"), Files.readAllLines(new File(tmp.getRoot(), "submitted2026.txt").toPath()));
    }

    @Test
    public void missingTemplateIsLoggedAndNotRestarted() throws Exception {
        TestEnv env = new TestEnv(tmp.getRoot());
        List<String> log = run(env, task("lost", "ViewReportletJob", "reportletPath", "lost.cpt", "formats", "pdf",
                "restartTimes", "2"), "Not found reportlet");
        // The run folder is expected to exist but stay empty.
        assertEquals(0, new File(tmp.getRoot(), "schedule/lost").listFiles()[0].listFiles().length);
        // Although restartTimes is 2, the missing template must not lead to any restart.
        assertTrue(log.stream().noneMatch(m -> m.contains("Restart")));
    }

    @Test
    public void failingRunIsRestartedUpToItsLimit() throws Exception {
        // With fr_message dropped, every run of this task is expected to fail.
        TestEnv env = new TestEnv(tmp.getRoot(), "DROP TABLE fr_message");
        env.write("reportlets/sales.cpt", "Sales\n");
        List<String> log = run(env, task("sales", "ViewReportletJob", "reportletPath", "sales.cpt", "formats", "pdf",
                "pushContent", "done", "restartTimes", "2"), "time 2");
        // Three failures are expected: the first try plus two restarts, the last tagged RESTART:2.
        // No third restart may follow.
        assertEquals(3, log.stream().filter(m -> m.contains("FS-Schedule-CPR_FAILED")).count());
        assertTrue(log.stream().anyMatch(m -> m.contains("FS-Schedule-CPR_FAILED(RESTART:2)")));
        assertTrue(log.stream().noneMatch(m -> m.contains("time 3")));
    }
}
