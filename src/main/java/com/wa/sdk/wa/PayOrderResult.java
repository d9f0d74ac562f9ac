/*
 * Result object that collects payment report beans in call order through addReportBean and exposes
 * them alongside WAResult's own fields.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值订单结果
 */
public class PayOrderResult extends WAResult {

  /**
   * Order list
   */
  private final List<WAPayReportBean> mOrderData = new ArrayList<WAPayReportBean>();

  /**
   * Get order list
   * 
   * @return order list
   */
  public List<WAPayReportBean> getOrderData() {
    // Returns the live list, so changes made by a caller show up in this result.
    return mOrderData;
  }

  @Override
  public String toString() {
    return "WAPayOrderResult{" + "mOrderData=" + mOrderData + "} " + super.toString();
  }

  public void addReportBean(WAPayReportBean reportBean) {
    mOrderData.add(reportBean);
  }
}
