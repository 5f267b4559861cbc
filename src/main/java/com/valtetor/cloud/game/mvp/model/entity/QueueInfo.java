/*
 * Holds a message and a list of queue entries. Each entry is a nested QueuesBean with a rank, an
 * index, two time strings and a list of integer priorities. Getters and setters read or write the
 * same public fields, and the list setters store the given list reference itself.
 */
package com.valtetor.cloud.game.mvp.model.entity;

import java.util.List;

public class QueueInfo {

  public String message;

  public List<QueuesBean> queues;

  public String getMessage() {
    return message;
  }

  public List<QueuesBean> getQueues() {
    return queues;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setQueues(List<QueuesBean> queues) {
    this.queues = queues;
  }

    @Override
    public String toString() {
        // The queues part relies on List.toString, so the output nests each QueuesBean's own
        // toString and prints null for an unset list.
        return "QueueInfo{" +
                "message='" + message + '\'' +
                ", queues=" + queues +
                '}';
    }

    public static class QueuesBean {
    public int rank;
    public String timeStr;
    public String time;
    public int index;
    /**
     * The elements are boxed Integer values, so an entry may be null, and the list itself is null
     * until set.
     */
    public List<Integer> priorities;

    public int getIndex() {
      return index;
    }

    public List<Integer> getPriorities() {
      return priorities;
    }

    public int getRank() {
      return rank;
    }

    public String getTime() {
      return time;
    }

    public String getTimeStr() {
      return timeStr;
    }

    public void setIndex(int index) {
      this.index = index;
    }

    public void setPriorities(List<Integer> priorities) {
      this.priorities = priorities;
    }

    public void setRank(int rank) {
      this.rank = rank;
    }

    public void setTime(String time) {
      this.time = time;
    }

    public void setTimeStr(String timeStr) {
      this.timeStr = timeStr;
    }

      @Override
      public String toString() {
          return "QueuesBean{" +
                  "rank=" + rank +
                  ", timeStr='" + timeStr + '\'' +
                  ", time='" + time + '\'' +
                  ", index=" + index +
                  ", priorities=" + priorities +
                  '}';
      }
  }
}
