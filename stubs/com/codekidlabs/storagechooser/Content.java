// Stand-in for StorageChooser's Content (com.codekidlabs.storagechooser, not served here): the
// chooser's labels.
package com.codekidlabs.storagechooser;

public class Content {

    String selectLabel;
    String createLabel;
    String newFolderLabel;
    String internalStorageText;
    String folderCreatedToastText;
    String folderErrorToastText;
    String textfieldHintText;
    String textfieldErrorText;

    public void setSelectLabel(String selectLabel) {
        this.selectLabel = selectLabel;
    }

    public void setCreateLabel(String createLabel) {
        this.createLabel = createLabel;
    }

    public void setNewFolderLabel(String newFolderLabel) {
        this.newFolderLabel = newFolderLabel;
    }

    public void setInternalStorageText(String internalStorageText) {
        this.internalStorageText = internalStorageText;
    }

    public void setFolderCreatedToastText(String folderCreatedToastText) {
        this.folderCreatedToastText = folderCreatedToastText;
    }

    public void setFolderErrorToastText(String folderErrorToastText) {
        this.folderErrorToastText = folderErrorToastText;
    }

    public void setTextfieldHintText(String textfieldHintText) {
        this.textfieldHintText = textfieldHintText;
    }

    public void setTextfieldErrorText(String textfieldErrorText) {
        this.textfieldErrorText = textfieldErrorText;
    }
}
