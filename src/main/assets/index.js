// { "framework": "Vue" }
// Default page of the Weex screen (WXPageActivity without a URL): names the title bar and
// registers this device for pushes through the aliPush module.
new Vue({
  el: '#root',
  data: { deviceSn: '' },
  created: function () {
    var self = this
    weex.requireModule('titleBar').setTitle('钢铁资讯')
    weex.requireModule('aliPush').getDeviceSN(function (sn) {
      self.deviceSn = sn
    })
  },
  render: function (h) {
    return h('div', { staticStyle: { padding: '32px' } }, [
      h('text', { staticStyle: { fontSize: '40px', color: '#333333' } }, ['钢铁资讯']),
      h('text', { staticStyle: { fontSize: '28px', color: '#999999', marginTop: '20px' } },
        ['设备号：' + (this.deviceSn || '获取中')])
    ])
  }
})
