/*
 * Boots the platform from an env folder and a port. It sets the current env, starts a Quartz
 * scheduler that loads jobs from tasks.xml in that folder, then starts a Jetty server on the
 * loopback address. That server's single servlet sends each request to the action chosen by its
 * cmd parameter. The env must be set first, because the scheduler name and the task file path are
 * both read from it. stop shuts down the server and the scheduler, and main blocks on the server
 * until it stops.
 */
package com.fr.fs;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.web.service.FSSetAuthGetCompanyRoleAuthAction;
import com.fr.fs.web.service.FSSetAuthGetEntryUsersAction;
import com.fr.fs.web.service.FSSetAuthGetFilterPostsAction;
import com.fr.fs.web.service.FSSingleSignOnAction;
import com.fr.general.FRLogger;
import com.fr.web.core.ActionNoSessionCMD;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 启动平台：Start &lt;env folder&gt; &lt;port&gt;。设置env，启动读取env中tasks.xml的定时调度，
 * 及在localhost上按cmd参数分发到各Action的HTTP服务
 */
public class Start {
    private final Scheduler scheduler;
    private final Server server;

    public Start(String envPath, int port) throws Exception {
        // The path is made absolute so that the env path, and the task file path built from it, do
        // not depend on the working directory.
        FRContext.setCurrentEnv(new Env(new File(envPath).getAbsolutePath()));

        Properties quartz = new Properties();
        quartz.setProperty("org.quartz.scheduler.instanceName", "FS " + FRContext.getCurrentEnv().getPath());
        quartz.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        // Two worker threads, so at most two scheduled jobs run at the same time.
        quartz.setProperty("org.quartz.threadPool.threadCount", "2");
        quartz.setProperty("org.quartz.plugin.tasks.class", "org.quartz.plugins.xml.XMLSchedulingDataProcessorPlugin");
        quartz.setProperty("org.quartz.plugin.tasks.fileNames", new File(FRContext.getCurrentEnv().getPath(), "tasks.xml").getPath());
        // A missing tasks.xml does not stop startup; the scheduler then runs with no jobs from
        // that file.
        quartz.setProperty("org.quartz.plugin.tasks.failOnFileNotFound", "false");
        scheduler = new StdSchedulerFactory(quartz).getScheduler();
        scheduler.start();

        final Map<String, ActionNoSessionCMD> actions = new HashMap<String, ActionNoSessionCMD>();
        // Actions are keyed by their getCMD value, and the map is filled before the server starts
        // and not changed afterwards. If two actions returned the same command, the later one in
        // this array would replace the earlier.
        for (ActionNoSessionCMD action : new ActionNoSessionCMD[]{new FSSetAuthGetCompanyRoleAuthAction(),
                new FSSetAuthGetEntryUsersAction(), new FSSetAuthGetFilterPostsAction(), new FSSingleSignOnAction()}) {
            actions.put(action.getCMD(), action);
        }
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
                // A missing or unknown cmd gets a 404 without reaching any action.
                ActionNoSessionCMD action = actions.get(req.getParameter("cmd"));
                if (action == null) {
                    res.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                try {
                    action.actionCMD(req, res);
                } catch (Exception e) {
                    FRLogger.getLogger().error(action.getCMD() + ": " + e, e);
                    if (!res.isCommitted()) {
                        res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
                    }
                }
            }
        }), "/*");
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(context);
        server.start();
    }

    public void stop() throws Exception {
        // HTTP stops first so no new requests arrive; the scheduler then shuts down and waits for
        // running jobs to finish.
        server.stop();
        scheduler.shutdown(true);
    }

    public static void main(String[] args) throws Exception {
        // Expects args[0] as the env folder and args[1] as the port. A missing argument or a
        // non-numeric port throws before anything starts. join keeps the main thread alive until
        // the server stops.
        new Start(args[0], Integer.parseInt(args[1])).server.join();
    }
}
