/*
 * Purchase operation that takes a ConsumeModel and reports through a ConsumeListener.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.model.ConsumeModel;

/**
 * 消费
 */
public interface Consume extends BaseOperate {

	void consume(ConsumeModel model, ConsumeListener listener);
}
