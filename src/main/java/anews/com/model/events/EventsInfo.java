package anews.com.model.events;

import java.util.List;

import anews.com.model.events.dto.EventPushData;
import anews.com.network.SimpleModel;

/**
 * The opened push events.
 */
public class EventsInfo extends SimpleModel<List<EventPushData>, Void> {
}
