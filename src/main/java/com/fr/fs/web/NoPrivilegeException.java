package com.fr.fs.web;

/**
 * 当前用户没有所需权限
 */
public class NoPrivilegeException extends Exception {
}
