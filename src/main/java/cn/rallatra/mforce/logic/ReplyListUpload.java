/*
 * Reply-list payload with one extra content string; BusinessManager stores the user ID there.
 */
package cn.rallatra.mforce.logic;

public final class ReplyListUpload extends ExperienceListHolder {

    private String content;

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getContent() {
        return content;
    }
}
