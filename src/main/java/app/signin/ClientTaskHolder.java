package app.signin;

import tasks.TaskSource;

/**
 * Pairs an API client with a task source that is completed with a Boolean.
 */
public final class ClientTaskHolder {
    /**
     * The task source is created with the holder, so every holder has exactly one, and it is never
     * replaced.
     */
    public final TaskSource<Boolean> taskSource = new TaskSource<>();

    public final ApiClient<?> client;
    public ClientTaskHolder(ApiClient<?> client) {
        this.client = client;
    }

    public final ApiClient<?> getClient() {
        return this.client;
    }



    public final TaskSource<Boolean> getTaskSource() {
        return this.taskSource;
    }
}
