/*
 * Runs a scheduled reportlet in page mode once per computed parameter record, optionally once per
 * user, and exports the results into a per-task, per-fire-time directory under the environment's
 * "schedule" folder. executeReport prepares that directory, the parameter records and a fresh
 * saved-info object, then executeScheduledOutput picks among per-user email sending, per-user
 * attachment creation and a single run for everyone. Each of these goes through
 * executeReportByUsername, which reads the currentUserName field to pick a subdirectory and fill
 * fr_username, so callers set that field before each call. userBookMap keeps each user's result
 * book so a user already run for email is not executed again when attachments are created, and the
 * user-to-path map is written to usercpr.xml at the end.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.fs.schedule.cluster.ScheduleClusterProcessor;
import com.fr.fs.web.ShowType;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.fun.ScheduleTemplateModifyProvider;
import com.fr.schedule.output.AbstractOutputFileAction;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.plugin.CallBack;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.plugin.ResultOfFormula;
import com.fr.schedule.plugin.ScheduleFastUserNameProcessor;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewReportletJob extends ReportletJob {

    /**
     * Fixed show type recorded into the saved info of every run.
     */
    private static final ShowType SHOWTYPE = ShowType.PAGE;

    /**
     * Rebuilt on each executeReport. dealWithInfo fills it with record-to-file-name entries, and
     * it is exported after every call of executeReportByUsername.
     */
    private ViewScheduleSavedInfo viewScheduleSavedInfo;
    /**
     * Directory for this task and fire time. Runs for a named user write into a subdirectory named
     * after that user.
     */
    private File saveDirectory;
    /**
     * User being processed. Null or blank means a run for everyone: output goes straight into
     * saveDirectory and fr_username is set to "".
     */
    private String currentUserName;
    /**
     * User name to the PageWorkBook last executed for that user. Filled in executeReportByUsername
     * and cleared at the end of createCRPByUsername.
     */
    private HashMap userBookMap = new HashMap();

    protected void executeReport() {
        record_list = new ArrayList();
        arrayParaList = new ArrayList();

        FileRepository fileRepository = scheduleTask.getScheduledOutput().getFileRepository();
        if (FRContext.getCurrentEnv() != null) {
            // Only when an environment exists is the repository root set to the environment path
            // plus "schedule".
            fileRepository.setPath(FRContext.getCurrentEnv().getPath() + File.separator + "schedule");
        }
        saveDirectory = ScheduleUtils.getTaskTimeDirFile(fileRepository, scheduleTask.getName(), scheduledFireTime);
        //用于同步文件的相对路径
        String path = saveDirectory.getAbsolutePath();
        // Keeps the part of the absolute path from the first "schedule" onward, e.g. a directory
        // ending in schedule/task/time gives "schedule/task/time", which is passed to the sync
        // notification.
        String syncPath = path.substring(path.indexOf("schedule"));

        if (!saveDirectory.exists()) {
            //创建一个新的文件夹
            StableUtils.mkdirs(saveDirectory);
        }

        //解析文件
        try {
            //工作簿预生成
            reportlet = ReportHelper.generateReportlet(reportPath);
            //判断模板是否存在
            if (!new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportPath})).exists()) {
                // The reportlet has already been generated, but nothing is executed or synced when
                // the template file is missing.
                log.error("[Schedule] Not found reportlet: " + reportPath);
                return;
            }
            // Fills record_list and arrayParaList from the task's execute parameters. Later code
            // casts each record_list entry to a Map of values for one run.
            ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(SHOWTYPE);
            // Array parameters go into the saved info only when there are some.
            if (!arrayParaList.isEmpty()) {
                viewScheduleSavedInfo.setFArrayParameters(arrayParaList.
                        toArray(new Parameter[arrayParaList.size()]));
            }
            // The sync notification is sent only if output finishes without throwing.
            executeScheduledOutput();
            //通知同步生成的文件
            OperateMonitorUtils.notifyHostSyncFile(syncPath, false);
        } catch (Exception e) {
            // Any exception, including one from generating the reportlet or from a single run, is
            // logged and restarts the task.
            dealWithException(e);
        }
    }

    //根据分组类型，设置输出，用addMapTemplateFileName添加到SavedInfo里
    private void executeScheduledOutput() throws Exception {
        // The array parameter names are passed to createOutputReportName to build output file
        // names.
        String[] parameterNameArray = new String[arrayParaList.size()];
        int size = parameterNameArray.length;
        for (int i = 0; i < size; i++) {
            parameterNameArray[i] = ((Parameter) arrayParaList.get(i)).getName();
        }
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();
        ScheduleUserAndCPRFile userAndCPRFile = new ScheduleUserAndCPRFile();
        //1.执行报表，读入事务附件，得到Parameter[][]，然后用邮件用户组发送邮件
        if (scheduledOutput.isSendEmailByUsername()) {
            userAndCPRFile = sendEmailByUserName(record_list, parameterNameArray);
        }
        //2.执行生成附件的操作
        if (scheduledOutput.isCreateCPRByUsername()) {
            createCRPByUsername(parameterNameArray, scheduledOutput, userAndCPRFile);
        } else {
            //如果不为空，代表执行成功，则发送推送事务
            currentUserName = null;
            if (StringUtils.isNotBlank(executeReportByUsername(record_list, parameterNameArray, false, true))) {
                pushMessage();
            }
        }
        // usercpr.xml is written only when at least one user path was recorded.
        if (!userAndCPRFile.isEmpty()) {
            writeUserCprXML(userAndCPRFile);
        }
        log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " has finished!");
    }

    /**
     * Works through the comma-separated user list. Example "a,b" where a was already mailed: a's
     * cached book is set on the push action and a push is sent if a's path is non-empty; b is
     * executed, its path is recorded and pushed, and because b is last the push action is reset.
     * File actions then run once for everyone in sendOffAttach.
     */
    private void createCRPByUsername(String[] parameterNameArray, ScheduledOutput scheduledOutput, ScheduleUserAndCPRFile userAndCPRFile) throws Exception {
        //3.执行有用户参数或用户权限的模板
        //4.只有在2，3出现用户过滤的时候，才会出现找不到用户数据集无法执行的情况，因此不能在内部调用推送事务
        //执行产生附件的操作
        String userNames = scheduledOutput.getUsernames();
        // A blank list leaves the loop empty, but sendOffAttach still runs.
        String[] users = new String[0];
        if (StringUtils.isNotBlank(userNames)) {
            users = userNames.split(",");
        }
        int count = users.length;
        //逐个用户组的执行结果
        for (int i = 0; i < count; i++) {
            currentUserName = users[i];
            if (userAndCPRFile.hasUser(currentUserName)) {
                //如果当前用户组已执行出结果，则不需要再执行一遍，需将结果附件发送出去即可
                //（避免又生成一份附件对象，造成不必要的浪费）
                ResultWorkBook putWorkBook = (ResultWorkBook) userBookMap.get(currentUserName);
                if (putWorkBook != null) {
                    FileActionList actionList = scheduleTask.getScheduledOutput().getOutputFileActionList();
                    PushOutputFileAction action;
                    // The push action is read inside the condition, so a missing list or action
                    // leaves it untouched.
                    if (actionList != null && (action = actionList.getPushOutputFileAction()) != null) {
                        action.setBook(putWorkBook);
                    }
                }
                if (StringUtils.isNotEmpty(userAndCPRFile.getPath(currentUserName))) {
                    pushMessage();
                }
            } else {
                String path = executeReportByUsername(record_list, parameterNameArray, false, false);
                userAndCPRFile.addPath(currentUserName, path);
                //如果不为空，代表执行成功，则发送推送事务
                if (StringUtils.isNotEmpty(userAndCPRFile.getPath(currentUserName))) {
                    pushMessage();
                }
                // The reset runs only when the last user in the list is executed here, not when
                // that user is taken from the email step.
                if (i == count - 1) {
                    scheduledOutput.getOutputFileActionList().resetPushOutputFileAction();
                }
            }

        }
        // Cleared so books from this run are not reused by a later execution of the job.
        userBookMap.clear();
        //2.2 执行其他任务，不在每个用户内直接调用
        sendOffAttach(parameterNameArray, scheduledOutput);
    }


    /**
     * If the action list is empty (for example after sendEmailByUserName removed the email
     * action), it is re-synced first. Only a non-empty list triggers one run for everyone with
     * isRunAll true, and that run hands the exported files to DoFileActionJob.
     */
    private void sendOffAttach(String[] parameterNameArray, ScheduledOutput scheduledOutput) throws Exception {
        if (scheduledOutput.getOutputFileActionList().isEmpty()) {
            scheduledOutput.synFileActionList();
        }
        if (!scheduledOutput.getOutputFileActionList().isEmpty()) {
            //生成附件对象
            currentUserName = null;
            executeReportByUsername(record_list, parameterNameArray, false, true);
        }
    }

    /**
     * Gives every file action the current record's parameters and result book, so each action
     * works on the record just exported. A null or empty map returns early and leaves earlier
     * values in place.
     */
    private void addParameterAndResultBook(Map parameterMap, ResultWorkBook rwb) {
        if (parameterMap == null || parameterMap.isEmpty()) {
            return;
        }
        ScheduledOutput so = scheduleTask.getScheduledOutput();
        // The action list is synced before use when it is null or empty.
        if (so.getOutputFileActionList() == null || so.getOutputFileActionList().size() == 0) {
            so.synFileActionList();
        }
        FileActionList actionList = so.getOutputFileActionList();
        int count = actionList.size();
        for (int i = 0; i < count; i++) {
            AbstractOutputFileAction action = (AbstractOutputFileAction) actionList.get(i);
            action.setParameters(parameterMap);
            action.setBook(rwb);
        }
    }

    /**
     * Resolves the incremental email addresses to user names and runs the report once per user
     * with sendEMailFlag set, so each user is mailed their own files. It records the returned path
     * per user.
     */
    private ScheduleUserAndCPRFile sendEmailByUserName(List RecordList, String[] parameters) throws Exception {
        ScheduleUserAndCPRFile userAndCPRFile = new ScheduleUserAndCPRFile();
        FileActionList actionList = scheduleTask.getScheduledOutput().getOutputFileActionList();
        String addresses = actionList.getEmailNotification().getNeedMailUser();
        String[] userNames = getUserNameFromAddress(addresses);
        //这里根据不同用户进行过滤，返回附件路径
        int userCounts = userNames.length;
        for (int i = 0; i < userCounts; i++) {
            currentUserName = userNames[i];
            //将每一个用户名执行生成附件文件后，将附件parameter传入发送邮件
            String path = executeReportByUsername(RecordList, parameters, true, false);
            userAndCPRFile.addPath(currentUserName, path);
        }
        //将后置动作中的邮件增量处理抹掉，以免重复发送
        actionList.remove(actionList.getEmailNotification());
        actionList.setEmailNotification(null);
        return userAndCPRFile;
    }

    //从增量发送的地址列表中拿出发邮件对应的用户组
    private String[] getUserNameFromAddress(String needMailUser) {
        // A blank address list yields no users.
        if (StringUtils.isBlank(needMailUser)) {
            return new String[0];
        }
        String[] addresses = needMailUser.split(",");
        List usernameList = new ArrayList();
        // Reverse lookup: each address is compared with every user's address in the email manager
        // map. All matching users are collected once, in first-seen order, so two users sharing
        // one address both appear.
        for (String address : addresses) {
            Map allUsers = ConfigManager.getProviderInstance().getEmailManager().getAllUsersMap();
            for (String userName : (Set<String>) allUsers.keySet()) {
                if (ComparatorUtils.equals(address, allUsers.get(userName))) {
                    if (!usernameList.contains(userName)) {
                        usernameList.add(userName);
                    }
                }
            }
        }
        String[] usernames = new String[usernameList.size()];
        for (int i = 0; i < usernameList.size(); i++) {
            usernames[i] = (String) usernameList.get(i);
        }
        return usernames;
    }

    /* 返回类型为String：返回导出的第一个报表文件路径，
     * 为空表示执行失败，成功后才能进行推送操作
     */
    private String executeReportByUsername(List RecordList, String[] parameters, boolean sendEMailFlag, boolean isRunAll) throws Exception {
        //使用TemplateWorkBook执行到ExecuteReport里，得到PageWorkBook
        String reportPath = scheduleTask.getReportletPath();
        // Strips directory and extension, e.g. "sales/month.cpt" gives "month". A path without "/"
        // starts at index 0.
        String reportName = reportPath.substring(reportPath.lastIndexOf("/") + 1, reportPath.lastIndexOf("."));
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();

        //不管是生成附件还是发送邮件，只要这个返回路径都不为空，代表执行成功
        //记录导出的非cpr文件，用作邮件附件
        ArrayList cprFilePaths = new ArrayList();

        //有当前用户时，保存到该用户的子目录
        File userSaveDirectory = StringUtils.isBlank(currentUserName) ? saveDirectory : new File(saveDirectory.getAbsolutePath() + File.separator + currentUserName);
        // The user subdirectory is created on demand.
        if (!userSaveDirectory.exists()) {
            StableUtils.mkdirs(userSaveDirectory);
        }
        // Reassigned on each record, so after the loop it holds only the last record's exported
        // files.
        File[] files = new File[0];
        int size = RecordList.size();
        for (int i = 0; i < size; i++) {
            Map map = (Map) RecordList.get(i);
            // fr_username is put into each record map before the template is created, so
            // user-based filtering in the template sees the current user.
            addUserName(map);

            TemplateWorkBook tplWorkBook = null;
            /**
             * 如果Weblet未被解析，就会抛出不能找到Weblet的错，这里设置为，抛出错后记录错误，不重启任务
             */
            //预先存有Reportlet，RecordList和ArrayParameterList
            try {
                // The request answers getParameter from this record's map.
                tplWorkBook = reportlet.createReport(new ScheduleReportletRequestImpl(map));
            } catch (WebletException e) {
                //这里记录错误信息，不调restartTask
                log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
            }
            if (tplWorkBook == null) {
                log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
                // Returning null stops the remaining records and skips the saved-info export.
                // Callers treat null as failure and push nothing.
                return null;
            }
            // 该线程的命名空间需要每次循环里都手动刷新下，因为执行过程中，占位符需要解析为正确的值
            ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(map);
            // Registers this record's values as the thread's calculator name space before
            // execution.
            Calculator.putThreadSavedNameSpace(nameSpace);

            // A registered plugin may change the template before it runs.
            this.modifyBookBeforeExecute(tplWorkBook);

            PageWorkBook rwb = fastUserNameFilter(map, tplWorkBook, isRunAll);
            // Null means the fast user filter rejected the record or the execute formula did not
            // pass, and the whole call then fails.
            if (rwb == null) {
                return null;
            }
            //记录下当前用户所执行出来的工作簿，后续不再重复执行
            if (StringUtils.isNotBlank(currentUserName)) {
                // Later records overwrite this entry, so the last record's book is what the cache
                // keeps for the user.
                userBookMap.put(currentUserName, rwb);
            }
            // 将参数和ResultWorkBook设置到各后置动作中
            addParameterAndResultBook(map, rwb);
            // File names come from the report name, the record index i and the parameter names.
            // Files go into the user directory.
            files = scheduledOutput.exportReportFiles(rwb, ScheduleUtils.createOutputReportName(reportName, i, parameters), userSaveDirectory);
            // Logs success, maps every saved file to this record in the saved info, and collects
            // the non-cpr files as mail attachments.
            dealWithInfo(scheduleTask, files, map, cprFilePaths, currentUserName);
        }
        // Saved info is exported to the task directory, not the user subdirectory.
        exportViewScheduleSavedInfo(saveDirectory, viewScheduleSavedInfo);
        if (sendEMailFlag) {
            // The mail path returns after sending, so file actions are not run here.
            return excuteSendMailByUserName(scheduledOutput, cprFilePaths, files);
        }
        if (isRunAll) {
            // Only the last record's files reach the file actions.
            DoFileActionJob.doFileAction(scheduleTask, Arrays.asList(files));
        }
        return files[0].getAbsolutePath();
    }

    /**
     * Without a plugin, the book is executed and must pass checkExecuteFormula. With a plugin and
     * a per-user run, the plugin decides first and gets a callback that can restart the task or
     * fetch the fail log. FASTNOPASS returns null without executing, and the formula check applies
     * only to REGULAR. For isRunAll, userResult stays REGULAR, so the check always applies.
     */
    private PageWorkBook fastUserNameFilter(Map map, TemplateWorkBook tplWorkBook, boolean isRunAll) {
        ResultOfFormula userResult = ResultOfFormula.REGULAR;
        //快速用户过滤的逻辑由插件接口提供
        ScheduleFastUserNameProcessor provider = (ScheduleFastUserNameProcessor) ExtraPlatformScheduleClassManager.getInstance().
                getSingle("ScheduleFastUserNameProcessor");
        if (provider != null) {
            if (!isRunAll) {
                CallBack callBack = new CallBack() {
                    @Override
                    public void userFilterProcessor() {
                        ViewReportletJob.this.restartTask();
                    }

                    @Override
                    public String userFilterProcessorForString() {
                        return ViewReportletJob.this.getExecuteFailLog();
                    }
                };
                userResult = provider.needFastUserNameExtra(scheduleTask, map, currentUserName, callBack);
                if (userResult == ResultOfFormula.FASTNOPASS) {
                    return null;
                }
            }
            PageWorkBook rwb = executeWorkBookAsPage(map, tplWorkBook);
            if (userResult == ResultOfFormula.REGULAR) {
                if (!checkExecuteFormula(map, rwb)) {
                    return null;
                }
            }
            return rwb;
        } else {
            PageWorkBook rwb = executeWorkBookAsPage(map, tplWorkBook);
            if (!checkExecuteFormula(map, rwb)) {
                return null;
            }
            return rwb;
        }
    }

    private PageWorkBook executeWorkBookAsPage(Map map, TemplateWorkBook tplWorkBook) {
        // Executes the template with the record map through the "page" actor and casts the result
        // to PageWorkBook.
        return (PageWorkBook) tplWorkBook.execute(map, ActorFactory.getActor("page"));
    }


    private void addUserName(Map map) {
        // An empty string rather than no entry keeps fr_username defined for runs without a user.
        if (StringUtils.isNotEmpty(currentUserName)) {
            map.put("fr_username", currentUserName);
        } else {
            map.put("fr_username", "");
        }
    }

    /**
     * 执行前交由插件修改模板
     *
     * @param tplWorkBook
     */
    private void modifyBookBeforeExecute(TemplateWorkBook tplWorkBook) {
        ScheduleTemplateModifyProvider provider = (ScheduleTemplateModifyProvider) ExtraReportClassManager.getInstance().
                getSingle("ScheduleTemplateModifyProvider");
        // Without a registered plugin the template is left unchanged.
        if (provider == null) {
            return;
        }
        provider.modifyScheduleTemplate(tplWorkBook);
    }

    private void pushMessage() throws Exception {
        ScheduleClusterProcessor provider = (ScheduleClusterProcessor) ExtraPlatformClassManager.getInstance().
                getSingle("ScheduleClusterProcessor");
        // A registered cluster processor takes the push; otherwise OperateMonitorUtils sends it
        // directly.
        if (provider != null) {
            provider.pushMessage(scheduleTask, currentUserName, getPushContent());
        } else {
            OperateMonitorUtils.pushMessage(scheduleTask, currentUserName, getPushContent());
        }
    }

    private String getPushContent() throws Exception {
        // The push text is the push action's content passed through its dealWithParameter. There
        // is no text when no push action exists.
        PushOutputFileAction action = scheduleTask.getScheduledOutput().getOutputFileActionList().getPushOutputFileAction();
        if (action != null) {
            return action.dealWithParameter(action.getContent());
        }
        return "";
    }

    private String excuteSendMailByUserName(ScheduledOutput scheduledOutput, List fileList, File[] files) throws Exception {
        EmailNotification emailNotification = scheduledOutput.getOutputFileActionList().getEmailNotification();
        String address = ConfigManager.getProviderInstance().getEmailManager().getAddress(currentUserName);
        // Mail is sent only when the email manager has an address for the user. An EmailException
        // is logged and recorded, not rethrown, so the returned path still marks the run as
        // executed.
        if (StringUtils.isNotBlank(address)) {
            try {
                emailNotification.doFileAction(emailNotification.getFilesToDealWith((File[]) fileList.toArray(new File[fileList.size()])), address);
                DoFileActionJob.recordSuccess(scheduleTask, currentUserName);
            } catch (EmailException e) {
                log.error(e.getMessage());
                DoFileActionJob.recordError(scheduleTask, e, fileList, currentUserName);
            }
        }
        //返回第一个报表路径，将这个值作为判断：是否执行成功
        return files[0].getAbsolutePath();
    }

    private void dealWithInfo(ScheduleTask task, File[] saveFiles, Map map, List fileList, String username) {
        String info = Inter.getLocText("FS-Schedule-CPR_SUCCESS");
        // The message carries the restart count when the task has been restarted, plus the user
        // name when one is set.
        if (task.getCounts() > 0) {
            info = info + ScheduleLogUtils.combineByBrackets("RESTART", task.getCounts());
        }
        if (StringUtils.isNotBlank(username)) {
            info = info + ScheduleLogUtils.combineByBrackets("User", username);
        }
        OperateMonitorUtils.scheduleInfo(log, task, info);
        for (int i = 0, count = saveFiles.length; i < count; i++) {
            viewScheduleSavedInfo.addMapTemplateFileName(map, saveFiles[i].getName());
            // Every file is mapped in the saved info, but only non-.cpr files become mail
            // attachments.
            if (!saveFiles[i].getName().endsWith(".cpr")) {
                fileList.add(saveFiles[i]);
            }
        }
    }

    /**
     * Logs the failure with restart count and user, restarts the task, and then logs the exception
     * itself.
     */
    protected void dealWithException(Exception e) {
        String info = Inter.getLocText("FS-Schedule-CPR_FAILED");
        if (scheduleTask.getCounts() > 0) {
            info = info + ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
        }
        if (StringUtils.isNotBlank(currentUserName)) {
            info = info + ScheduleLogUtils.combineByBrackets("User", currentUserName);
        }
        OperateMonitorUtils.scheduleError(log, scheduleTask, info, e);
        restartTask();
        ScheduleLogUtils.error(e);
    }

    private void writeUserCprXML(ScheduleUserAndCPRFile schUserAndCPRFile) throws FileNotFoundException {
        // Writes the user-to-path map as usercpr.xml in the task directory, replacing any earlier
        // file.
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(saveDirectory,
                "usercpr.xml")), schUserAndCPRFile);
    }


    /**
     * Request adapter that exposes one record map as the reportlet's parameters, passed to
     * createReport for each record.
     */
    private class ScheduleReportletRequestImpl implements ReportletRequest {
        private Map map = null;

        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }

        @Override
        public Object getParameter(String name) {
            // A name not in the map yields whatever map.get returns.
            return map.get(name);
        }

    }
}
