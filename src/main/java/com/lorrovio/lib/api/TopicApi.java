package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.OfficialCommentResult;
import com.lorrovio.lib.model.OfficialTopicInfoResult;
import com.lorrovio.lib.model.TopicCommentResult;
import com.lorrovio.lib.model.TopicInfoResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

/**
 * Family and official topic requests: a topic's details and its comment pages. A deleted topic
 * comes back without a title.
 */
public final class TopicApi {

    public static Request<TopicInfoResult> getTopicInfo(String topicId) {
        return new RequestBuilder<TopicInfoResult>(TopicInfoResult.class, ApiConfig.getBaseUrl(), "topic/info")
                .add(topicId);
    }

    public static Request<OfficialTopicInfoResult> getOfficialTopicInfo(String topicId) {
        return new RequestBuilder<OfficialTopicInfoResult>(OfficialTopicInfoResult.class, ApiConfig.getBaseUrl(),
                "topic/official_info")
                .add(topicId);
    }

    /**
     * One page of a family topic's comments.
     */
    public static Request<TopicCommentResult> requestComments(String topicId, int size, int page) {
        return new RequestBuilder<TopicCommentResult>(TopicCommentResult.class, ApiConfig.getBaseUrl(), "comments/list")
                .add(topicId)
                .add("size", size)
                .add("page", page);
    }

    /**
     * One page of an official topic's comments.
     */
    public static Request<OfficialCommentResult> getOfficialComments(String topicId, int size, int page) {
        return new RequestBuilder<OfficialCommentResult>(OfficialCommentResult.class, ApiConfig.getBaseUrl(),
                "comments/official_list")
                .add(topicId)
                .add("size", size)
                .add("page", page);
    }
}
