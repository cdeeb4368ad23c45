package ru.selreren.livetv_beta1.model;

import java.util.List;

public class ChannelModel {
    /**
     * Сколько буферизаций в минуту терпим до переключения на следующую ссылку
     */
    public int timeBuffering;
    /**
     * Field names are the JSON keys Gson maps; absent keys leave null or 0.
     */
    public List<Channel> channels;

    public static class Channel {
        public String id;
        public String name;
        public String stream;
        public String[] stream_array;
    }
}
