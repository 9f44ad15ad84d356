/*
 * Declares event storage: insert with a callback that receives the event, update by id, delete by
 * id list, read all, clear, open and close.
 */
package co.ixleza.sdk;

import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface EventDatabase2 {
    void insertEvent(
            EventEntity event,
            Function1<? super EventEntity, Unit> callback
    );

    void updateEvent(long eventId, EventLocation event);

    void deleteEvents(List<String> eventIdList);

    ArrayList getAllEvents() throws Exception;

    void clearAll() throws SQLException;

    void open();

    void close();
}
