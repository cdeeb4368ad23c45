package ru.selreren.livetv_beta1.model;

/**
 * Public fields with no defaults, so missing data leaves null or 0.
 */
public class ModelProgramm {
    public String current_programm;
    public String next_programm;
    /**
     * Секунд до начала следующей программы, целое число строкой
     */
    public String time_start_next_programm;
    public long timerStartNexProgramm;
}
