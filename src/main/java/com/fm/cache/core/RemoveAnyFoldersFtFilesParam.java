/*
 * Carries the list of file or folder paths to delete. The constructor runs the given list through
 * a library conversion before storing it, while the setter stores its argument as is.
 */
package com.fm.cache.core;

import com.fm.libcore4all.utils.ConvertUtils;

import java.util.List;

public class RemoveAnyFoldersFtFilesParam {
    private List<String> filesToDel = null;

    public RemoveAnyFoldersFtFilesParam(List<String> files) {
        filesToDel = ConvertUtils.getInstance().convertCollectionToList(files);
    }

    public List<String> getFilesToDel() {
        return filesToDel;
    }

    public void setFilesToDel(List<String> filesToDel) {
        this.filesToDel = filesToDel;
    }
}
