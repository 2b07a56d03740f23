/*
 * Reads every post from the post table in id order and builds one Post per row. The result comes
 * straight from the query on each call and is not cached.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.Post;
import com.fr.fs.control.dao.DAOHelper;

import java.util.List;

/**
 * 岗位
 */
public class PostControl {
    private static final PostControl INSTANCE = new PostControl();

    public static PostControl getInstance() {
        return INSTANCE;
    }

    public List<Post> getAllPost(boolean withPostAll) throws Exception {
        return DAOHelper.query("SELECT id, postname FROM fr_post ORDER BY id",
                rs -> new Post(rs.getLong(1), rs.getString(2)));
    }
}
